package com.oplus.pay.bank.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.bank.util.SmsVerifyCodeHelper
import com.oplus.pay.bank.view.SmsVerifyCodeView
import com.oplus.pay.bank.viewmodel.BankChannelViewModel
import com.oplus.pay.ui.BaseActivity

/**
 * The pay SMS step of /Bank/operator (BankChannelActivity opens it for a bank card pay with a channelTradeToken, a
 * merchant with marketing): the code goes to the card's phone, the six digits typed confirm the pay and send the bank
 * pay broadcast, as SmsVerifyCodeHelper's dialog does.
 */
class BankPaySMSVerfiyFragment : BankBaseFragment() {

    private val model: BankChannelViewModel by lazy {
        ViewModelProvider(requireActivity()).get(BankChannelViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.opay_channel_bank_fragment_bank_pay_sms_verfiy, container, false)

    override fun getTitle() = getString(R.string.title_bank)

    override fun getMode() = 0

    override fun onBackClicked() {
        findNavController().popBackStack()
    }

    override fun getToolBar(): COUIToolbar? = view?.findViewById(R.id.toolbar)

    override fun initViews() {
        val activity = requireActivity() as BaseActivity
        val root = requireView()
        val codeView = root.findViewById<SmsVerifyCodeView>(R.id.smsVerifyCodeView)
        model.loadPhoneNumber().observe(viewLifecycleOwner) { root.findViewById<TextView>(R.id.tv_pay_mobile).text = it }
        root.findViewById<View>(R.id.btn_reget).setOnClickListener { SmsVerifyCodeHelper.sendSms(activity, model) }
        codeView.listener = { code, complete ->
            // the channel id stands in cvv2LiveData (BankChannelActivity.readIntentExtras)
            if (complete) SmsVerifyCodeHelper.confirm(activity, model, model.cvv2LiveData.value, code, {}) {
                for (i in codeView.childCount - 2 downTo 0) (codeView.getChildAt(i) as EditText).setText("")
            }
        }
        SmsVerifyCodeHelper.sendSms(activity, model)
    }
}
