package com.oplus.pay.bank.util

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.coui.appcompat.edittext.COUICodeInputView
import com.oplus.pay.bank.ui.BankChannelActivity
import com.oplus.pay.bank.viewmodel.BankChannelViewModel
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.ui.BaseActivity
import pay.bank.binding.BankPayVerifyBinding

/**
 * The pay SMS check of a bank card pay (BankChannelHandler.pay, the bundle it gives /Bank/operator): the code goes
 * to the card's phone, the six digits typed confirm the pay; the result goes out as the bank pay broadcast
 * ("channelId", "payOrder") that the handler waits for. A new card's add-card screen closes with it.
 */
class SmsVerifyCodeHelper(private val activity: BaseActivity, private val bundle: Bundle) {

    private val viewModel = ViewModelProvider(activity).get(BankChannelViewModel::class.java)

    fun start() {
        viewModel.smsCodeLiveDataMerge.value = bundle.getString("payRequestId")
        viewModel.smsCodeLiveData.value = bundle.getString("channelTradeToken")
        viewModel.phoneLiveData.value = bundle.getString("phoneNo")
        viewModel.channelRouteIdLivedata.value = bundle.getString("channelRouteId")
        viewModel.bizExtLiveData.value = bundle.getSerializable("bizExtra") as BizExt
        val binding = BankPayVerifyBinding.inflate(activity.layoutInflater, null, false)
        val dialog = AlertDialog.Builder(activity).setView(binding.root).create()
        viewModel.loadPhoneNumber().observe(activity) { binding.payMobile.text = it }
        binding.regetButton.setOnClickListener { sendSms(activity, viewModel) }
        binding.smsVerifyCodeView.setOnInputListener(object : COUICodeInputView.d_2 {
            override fun a() {}

            override fun onSuccess(code: String) {
                confirm(activity, viewModel, bundle.getString("channelId"), code, { dialog.dismiss() }) {
                    binding.smsVerifyCodeView.j()
                }
            }
        })
        dialog.show()
        sendSms(activity, viewModel)
    }

    /** Shared with the SMS step of /Bank/operator (BankPaySMSVerfiyFragment). */
    companion object {
        fun sendSms(activity: BaseActivity, viewModel: BankChannelViewModel) {
            viewModel.sendSmsCode().observe(activity) {
                if (it.status == Status.ERROR) it.message?.let { msg -> ToastUtil.show(msg) }
            }
        }

        /** Confirms the pay with the code typed; a refused code calls [onRefused] and shows the server's message. */
        fun confirm(activity: BaseActivity, viewModel: BankChannelViewModel, channelId: String?, code: String,
                    onConfirmed: () -> Unit, onRefused: () -> Unit) {
            viewModel.phoneInputLiveData.value = code
            viewModel.confirmPay().observe(activity) {
                when (it.status) {
                    Status.SUCCESS -> {
                        onConfirmed()
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                            Intent("com.oplus.pay.action.bankpay")
                                .putExtra("channelId", channelId)
                                .putExtra("payOrder", it.data?.payReqId ?: viewModel.smsCodeLiveDataMerge.value)
                        )
                        if (activity is BankChannelActivity) activity.finish()
                    }
                    Status.ERROR -> {
                        onRefused()
                        it.message?.let { msg -> ToastUtil.show(msg) }
                    }
                    else -> {}
                }
            }
        }
    }
}
