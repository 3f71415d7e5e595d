/*
 * Shows the details of one bound bank card and lets the user remove it. onCreate inflates the
 * layout and sets up the toolbar. initView then reads the card and settings extras from the
 * launching intent into lateinit fields that every later step relies on. The delete button opens a
 * warning dialog, and confirming it calls unbindBank. The observed result of unbindBank either
 * sends a local unbind broadcast and closes the screen, or shows a failure toast. Screen display,
 * dialog display, confirm and cancel each upload a tracking event built from the same bizExt
 * values.
 */
package com.oplus.pay.bank.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.analytics.PayTrackingEvents
import bank.provider.BankManagerAccess
import button.ButtonHelper
import app.widget.DebouncedClickListener
import com.oplus.pay.R
import com.oplus.pay.bank.model.response.UserBindCard
import com.oplus.pay.bank.util.BankBackgroundUtils
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.StatusBarUtil
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.settings.api.model.SettingsExtra
import com.oplus.pay.ui.BaseActivity
import com.platform.usercenter.trace.rumtime.AutoTrace
import pay.bank.binding.BankDetailBinding
import app.dialog2.PayDialogs
import app.request.BindRequest

class BankDetailActivity : BaseActivity() {

    /**
     * The caller's bundle is copied as is, so it must hold a UserBindCard under "extra_bank" and a
     * SettingsExtra under "extra_params", or the casts in initView fail.
     */
    companion object Launcher {
        fun start(activity: Activity, bundle: Bundle) {
            val intent = Intent(activity, BankDetailActivity::class.java)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }
    }
    
    /**
     * These fields are set in onCreate and initView, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: BankDetailBinding
    private lateinit var bank: UserBindCard
    private lateinit var settingsExtra: SettingsExtra

    private fun showUnbindDialog() {
        val confirmNo = getString(R.string.pay_confirm_no)
        // Every button press in the dialog is routed to onUnbindDialogClick.
        val dialog = PayDialogs.showBottomWarningDialog(this, confirmNo, R.string.setting_manager_unbind_bank_kind_tips, R.string.setting_manager_unbind_bank, R.string.pay_confirm_yes, DialogInterface.OnClickListener { dialog, which -> onUnbindDialogClick(this, dialog, which) })
        // The show event is uploaded only when the dialog helper returns a dialog.
        if (dialog != null) {
            val extra = settingsExtra
            val bizExt = extra.bizExt
            AutoTrace.get().upload(PayTrackingEvents.cardDeleteShowParams(bizExt.countryCode, bizExt.source, bizExt.partnerOrder, bizExt.processToken, bizExt.partnerCode))
        }
    }

    /**
     * The dialog is dismissed first. Any button other than BUTTON_POSITIVE is treated as a cancel
     * and uploads the cancel event.
     */
    private fun onUnbindDialogClick(activity: BankDetailActivity, dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.unbindBank()
            val extra = activity.settingsExtra
            val bizExt = extra.bizExt
            AutoTrace.get().upload(PayTrackingEvents.cardDeleteClickParams(bizExt.countryCode, bizExt.source, bizExt.partnerOrder, bizExt.processToken, bizExt.partnerCode))
            return
        }
        val extra = activity.settingsExtra
        val bizExt = extra.bizExt
        AutoTrace.get().upload(PayTrackingEvents.cardDeleteCancelParams(bizExt.countryCode, bizExt.source, bizExt.partnerOrder, bizExt.processToken, bizExt.partnerCode))
    }

    private fun initView() {
        val serializable = intent.getSerializableExtra("extra_bank")
        // The cast throws if the extra is missing or has another type.
        bank = serializable as UserBindCard
        val extra = intent.getSerializableExtra("extra_params")
        settingsExtra = extra as SettingsExtra
        if (!TextUtils.isEmpty(bank.bankName) && bank.bankName.contains(" ")) {
            // A bank name with a space carries the name and the card type
            val split = Regex(" ").split(bank.bankName).toTypedArray()
            // For example, "ICBC Credit" gives the name "ICBC" and the type "Credit". Any words
            // after a second space are dropped.
            binding.bankName.setText(split[0])
            binding.bankType.setText(split[1])
        } else {
            binding.bankName.setText(bank.bankName)
            // A cardType of "1" shows the credit label. Any other value, including null, shows the
            // deposit label.
            val resId: Int = if (TextUtils.equals(bank.cardType, "1")) R.string.bank_credit else R.string.bank_deposit
            val string = getString(resId)
            binding.bankType.setText(string)
        }
        val resId2: Int = if (BizHelper.isFlavorChina()) R.drawable.opay_channel_bank_icon_bank_card else R.drawable.opay_channel_bank_icon_bank_default_logo
        BankBackgroundUtils.loadBankImage(binding.bankLogo, bank.imgPathDefault, resId2)
        BankBackgroundUtils.setBankBackground(bank.bankName, binding.layoutTitle)
        // A null card number becomes empty. Only the last four digits are shown, so
        // "6222020200001234" shows "1234". Numbers shorter than four characters leave the layout's
        // default text.
        val cardNo = bank.cardNo ?: ""
        if (cardNo.length >= 4) {
            val substring = cardNo.substring(cardNo.length - 4, cardNo.length)
            binding.bankNum.setText(getString(R.string.dim_bank_num, substring))
        }
        if (!BizHelper.isFlavorChina()) {
            binding.osTip.visibility = View.VISIBLE
        } else {
            binding.osTip.visibility = View.GONE
        }

        ButtonHelper(binding.deleteButton, 6)
        binding.deleteButton.setOnClickListener(DebouncedClickListener(500L) { showUnbindDialog() })
    }

    private fun unbindBank() {
        val access = BankManagerAccess
        val extra = settingsExtra
        val processToken = extra.bizExt.processToken
        val bind = bank.bindId
        val extra2 = settingsExtra
        val bindRequest = BindRequest(processToken, bind, extra2.bizExt.countryCode)
        // Each Resource emitted for the request is passed to onUnbindResult.
        access.queryBankCardList(bindRequest).observe(this) { resource -> onUnbindResult(this, resource) }
    }

    private fun onUnbindResult(activity: BankDetailActivity, it: Resource<*>?) {
        // A null or ERROR resource falls through to the toast. SUCCESS broadcasts and finishes the
        // screen. Any other status returns without action and waits for the next emission.
        if (it != null && Status.ERROR != it.status) {
            if (Status.SUCCESS == it.status) {
                val intent = Intent()
                intent.action = "com.oplus.pay.action.unbindBank"
                // The local broadcast reaches only receivers registered for this action inside the
                // app's own process.
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
                activity.finish()
            }
            return
        }
        // If the resource has no message, the toast shows "unknown".
        ToastUtil.showToast(activity.getString(com.oplus.pay.R.string.unbindfail, it?.message ?: "unknown"))
    }

    private fun initToolbar() {
        val findViewById = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(findViewById)
        if (supportActionBar != null) {
            supportActionBar!!.title = getString(R.string.bank_card_details_title)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        findViewById.setNavigationOnClickListener(DebouncedClickListener(500L) { finish() })
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        binding = BankDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        StatusBarUtil.applyStatusBarStyle(this)
        // initView must run before settingsExtra is read on the next line.
        initToolbar()
        initView()
        val extra = settingsExtra
        val bizExt = extra.bizExt
        AutoTrace.get().upload(PayTrackingEvents.cardInfoShowParams(bizExt.countryCode, bizExt.source, bizExt.partnerOrder, bizExt.processToken, bizExt.partnerCode))
    }
}
