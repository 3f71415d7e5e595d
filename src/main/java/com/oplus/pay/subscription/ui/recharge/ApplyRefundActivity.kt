/*
 * Reads the amount, refund extra and recharge detail from the intent into RefundViewModel, and
 * shows the amount. Each tap applies with those values plus the typed reason. On success it
 * broadcasts a refresh and finishes; on error it shows a toast and stays open so the user can try
 * again.
 */
package com.oplus.pay.subscription.ui.recharge

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.widget.DebouncedClickListener
import app.widget.ErrorMessageHelper
import com.oplus.pay.R
import com.oplus.pay.basic.Status
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.subscription.model.ApplyRefundParam
import com.oplus.pay.subscription.model.RefundExtra
import com.oplus.pay.subscription.model.response.CoCoinRechargeDetail
import com.oplus.pay.subscription.model.response.CoCoinRechargeInfo
import com.oplus.pay.subscription.viewmodel.RefundViewModel
import com.oplus.pay.ui.BaseActivity

/**
 * The refund application that CoCoinBillDetailActivity opens: shows the refundable coins of the recharge and
 * applies for their refund with the reason typed; once applied, the detail screen reloads (and with it the list).
 */
class ApplyRefundActivity : BaseActivity() {

    /**
     * The view model is created on first use; onCreate is that first use, on the main thread,
     * which LazyThreadSafetyMode.NONE relies on.
     */
    private val refundViewModel by lazy(LazyThreadSafetyMode.NONE) { ViewModelProvider(this)[RefundViewModel::class.java] }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.opay_ft_pay_subscription_apply_refund_activity)
        refundViewModel.rechargeAmount.value = intent.getStringExtra("refundable_amount")
        // An extra that is missing or of another type becomes null through the as? cast.
        refundViewModel.refundExtra.value = intent.getSerializableExtra("extra_cocoin_refund_params") as? RefundExtra
        refundViewModel.rechargeDetail.value = intent.getSerializableExtra("cocoin_recharge_detail") as? CoCoinRechargeDetail
        findViewById<TextView>(R.id.refund_amount).text = refundViewModel.rechargeAmount.value
        findViewById<TextView>(R.id.apply_refund_btn).setOnClickListener(DebouncedClickListener(500L) { applyRefund() })
    }

    private fun applyRefund() {
        val bizExt = refundViewModel.refundExtra.value?.bizExt
        // Each tap builds a new request and adds a new observer with this activity as owner.
        refundViewModel.applyRefund(
            ApplyRefundParam(bizExt?.processToken, refundViewModel.rechargeDetail.value?.payReqId,
                refundViewModel.rechargeAmount.value?.toLongOrNull(),
                findViewById<EditText>(R.id.refund_reason).text.toString(), bizExt?.countryCode ?: "")
        ).observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    // The broadcast is local, so only receivers registered with
                    // LocalBroadcastManager in this process for this action get it.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("cocoin.refund.detail.refresh.action"))
                    finish()
                }
                Status.ERROR -> ErrorMessageHelper.showErrorToast(it.code, it.message)
                else -> {}
            }
        }
    }

    companion object {
        fun start(context: Activity, refundableAmount: String?, extra: RefundExtra?, menuExtra: MenuExtra?,
                  detail: CoCoinRechargeDetail?, rechargeList: ArrayList<CoCoinRechargeInfo>?) {
            // The extra keys must match the ones onCreate reads; extra and detail travel as
            // Serializable extras.
            context.startActivity(Intent(context, ApplyRefundActivity::class.java)
                .putExtra("refundable_amount", refundableAmount).putExtra("extra_cocoin_refund_params", extra)
                .putExtra("cocoin_recharge_detail", detail))
        }
    }
}
