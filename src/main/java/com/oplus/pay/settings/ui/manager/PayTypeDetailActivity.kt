/*
 * Shows the details of one bound payment method and lets the user unbind it, handing the outcome
 * back to the screen that started it. start() packs a SettingsExtra, a BindInfo and a bind type
 * into the intent; onCreate reads them back and chooses between a fullscreen immersive layout and
 * a normal slide-in layout. Unbinding goes from the unbind button to a confirm dialog, then to
 * requestUnbind, which shows a loading dialog and observes the view model's LiveData. On success
 * the removed bindId is returned as "extra_remove_bind_id"; on failure a dialog offers the
 * configured service phone and email. Each exit path calls setResult(RESULT_OK), with a null id
 * when nothing was removed.
 */
package com.oplus.pay.settings.ui.manager

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.coui.appcompat.button.COUIButton
import com.oplus.pay.R
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.ui.StatusBarUtil
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.basic.util.ui.WindowInsetsUtil
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.marketing.MarketingManager
import com.oplus.pay.mba.MbaLauncher
import com.oplus.pay.settings.api.model.SettingsExtra
import com.oplus.pay.settings.net.model.BindInfo
import com.oplus.pay.ui.BaseActivity
import com.oplus.pay.ui.util.UiHelper
import com.oplus.pay.basic.util.ui.ImageLoader
import pay.bind.BindInfoViewModel
import app.analytics.EventParams
import app.dialog2.PayDialogs
import button.ButtonHelper
import app.widget.DebouncedClickListener
import ui.util.showProgressWithTips
import com.coui.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import com.oplus.pay.mba.CallbackNotifier
import com.platform.usercenter.trace.rumtime.AutoTrace
import kotlin.LazyThreadSafetyMode

class PayTypeDetailActivity : BaseActivity() {

    companion object {

        @Suppress("LocalVariableName")
        private const val SETTINGS_EXTRA = "settings_extra"
        /**
         * Bundle keys shared by start() and readIntentExtras(); both sides must use the same
         * strings.
         */
        private const val KEY_CURRENT_BIND_INFO = "key_current_bind_info"
        private const val KEY_BIND_TYPE = "key_bind_type"

        /**
         * Launches for a result with request code 256, so the caller reads "extra_remove_bind_id"
         * from the returned intent in onActivityResult.
         */
        fun start(activity: Activity, bindType: String?, extra: SettingsExtra?, info: BindInfo) {
            val bundle = Bundle()
            bundle.putSerializable(SETTINGS_EXTRA, extra)
            bundle.putSerializable(KEY_CURRENT_BIND_INFO, info)
            bundle.putString(KEY_BIND_TYPE, bindType)
            val intent = Intent(activity, PayTypeDetailActivity::class.java)
            intent.putExtras(bundle)
            activity.startActivityForResult(intent, 256)
        }
    }

    /**
     * All three are filled from the launch intent in readIntentExtras and stay null if the extras
     * are missing or of another type.
     */
    private var settingsExtra: SettingsExtra? = null
    private var bindInfo: BindInfo? = null
    private var bindType: String? = null

    @get:JvmName("viewModelLazy")
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this)[BindInfoViewModel::class.java]
    }

    /**
     * Set only inside the lazy initializer, so it tells whether loadingDialog has been built
     * without touching the lazy property and creating it.
     */
    private var loadingDialogCreated = false

    @get:JvmName("loadingDialogLazy")
    private val loadingDialog by lazy(LazyThreadSafetyMode.NONE) {
        // The dialog is built on first access through getLoadingDialog(), whether that access
        // comes from showing it or from dismissing it.
        PayDialogs.showProgressDialog(this).apply {
            setCanceledOnTouchOutside(false)
            loadingDialogCreated = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so settingsExtra is already set when the base class's
        // onCreate runs.
        readIntentExtras()
        super.onCreate(savedInstanceState)
        // A restored instance (after process death or recreation) closes itself right after
        // super.onCreate instead of rebuilding the detail screen.
        if (savedInstanceState != null) {
            finish()
        }
        // Across-manager mode uses the fullscreen, immersive-sticky window and its own layout; the
        // other branch uses the open slide animation and the regular layout.
        if (isAcrossManagerMode()) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            setContentView(R.layout.opay_ft_settings_activity_across_manager_detail)
        } else {
            overridePendingTransition(
                R.anim.opay_lib_ui_open_slide_enter, R.anim.opay_lib_ui_open_slide_exit
            )
            setContentView(R.layout.opay_ft_settings_activity_manager_detail)
        }
        applyStatusBarAndNavigation()
        initUiView()
    }

    private fun applyStatusBarAndNavigation() {
        // In across-manager mode the window already hides the system bars, so no bar styling is
        // applied.
        if (isAcrossManagerMode()) {
            return
        }
        if (WindowInsetsUtil.isFullScreenGesture(this) && isAcrossManagerMode()) {
            WindowInsetsUtil.adaptSystemBars(this)
        } else {
            // Apply system bar styles
            StatusBarUtil.applyStatusBarStyle(this)
            val navColor = ContextCompat.getColor(
                this, R.color.opay_lib_ui_ui_color_f3f4f6_000000
            )
            WindowInsetsUtil.setNavigationBarColor(this, navColor)
        }
    }

    /**
     * Every finish, including toolbar back and the result paths, plays the close slide animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(
            R.anim.opay_lib_ui_close_slide_enter, R.anim.opay_lib_ui_close_slide_exit
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Checking the flag first avoids building the lazy dialog during teardown just to dismiss
        // it.
        if (loadingDialogCreated) {
            dismissLoadingDialog()
        }
    }

    /**
     * Orientation may change only outside across-manager mode.
     */
    override fun canChangeOrientation(): Boolean {
        return !isAcrossManagerMode()
    }

    @Suppress("RestrictedApi")
    override fun onBackPressed() {
        // Sets a RESULT_OK result with a null remove id, meaning no bound item was removed.
        finishWithRemoveBindId(null)
        super.onBackPressed()
    }

    /**
     * Passing null tells the caller to keep the item; passing the bindId tells it that this item
     * was unbound.
     */
    private fun finishWithRemoveBindId(bindId: String?) {
        val intent = Intent()
        val bundle = Bundle()
        bundle.putString("extra_remove_bind_id", bindId)
        intent.putExtras(bundle)
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun readIntentExtras() {
        @Suppress("DEPRECATION")
        intent?.extras?.let {
            // The safe casts leave the fields null instead of throwing when a value has another
            // type.
            settingsExtra = it.getSerializable(SETTINGS_EXTRA) as? SettingsExtra
            bindInfo = it.getSerializable(KEY_CURRENT_BIND_INFO) as? BindInfo
            bindType = it.getString(KEY_BIND_TYPE)
        }
    }

    private fun initUiView() {
        initTitle()
        val bankIcon = findViewById<ImageView>(R.id.channel_logo)
        // If image loading throws, the default bank icon is shown instead; a null icon URL is
        // passed as an empty string.
        try {
            ImageLoader.loadRoundedImage(
                bankIcon,
                bindInfo?.icon ?: "",
                8
            )
        } catch (e: Exception) {
            bankIcon?.setImageResource(R.drawable.opay_ft_settings_sicon_bank)
        }
        findViewById<TextView>(R.id.channel_name)?.text = bindInfo?.frontName
        findViewById<TextView>(R.id.channel_time)?.text =
            getString(R.string.setting_bind_time, bindInfo?.bindTime)
        val unbindButton = findViewById<COUIButton>(R.id.btn_unbind)
        ButtonHelper(unbindButton, 6)
        unbindButton?.apply {
            // getUnbindTexts returns three texts for the bind type: first is the toolbar title,
            // second the button label, third the confirm dialog title.
            text = getViewModel().getUnbindTexts(bindType).second
            setOnClickListener(DebouncedClickListener(500L) {
                showDeleteDialog()
            })
        }
        findViewById<ImageView>(R.id.alipayIconIv)?.let {
            // The Alipay mark is shown only when payType contains the substring "ant"; a null
            // payType hides it.
            it.visibility = if (isAlipay(bindInfo?.payType)) View.VISIBLE else View.GONE
        }
    }

    private fun isAlipay(payType: String?) = payType?.contains("ant") ?: false

    /**
     * Needs marketing enabled for bizExt, a non-China flavor and mType other than 0; a null
     * settingsExtra makes mType null, which counts as not 0.
     */
    private fun isAcrossManagerMode(): Boolean {
        return MarketingManager.isMarketingEnabled(settingsExtra?.bizExt) &&
            !BizHelper.isFlavorChina() &&
            settingsExtra?.mType != 0
    }

    private fun getViewModel() = viewModel

    private fun initTitle() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.run {
            title = getViewModel().getUnbindTexts(bindType).first
            setDisplayHomeAsUpEnabled(true)
        }
        // The toolbar's up arrow finishes without calling setResult, unlike system back.
        toolbar.setNavigationOnClickListener(DebouncedClickListener(500L) {
            finish()
        })
    }

    @SuppressLint("QueryPermissionsNeeded")
    private fun sendEmail(address: String) {
        // The mail composer is opened only from MailCallback.onComplete, after MbaLauncher reports
        // completion for the "mailto:" target.
        MbaLauncher.launchMba(this, "mailto:", null, null,
            MailCallback(address, this@PayTypeDetailActivity))
    }

    private class MailCallback(
        private val email:String,
        private val activity: PayTypeDetailActivity
    ):MbaLauncher.LaunchCallback {
        override fun onComplete() {
            // Builds "mailto:<address>" and starts ACTION_SENDTO only if some activity resolves
            // it; runCatching drops any exception from parsing or starting.
            if (email.isNotEmpty()) {
                runCatching {
                    val uri = Uri.parse("mailto:%s".format(email))
                    val intent = Intent(Intent.ACTION_SENDTO, uri)
                    if (intent.resolveActivity(AppContext.globalContext.packageManager) != null) {
                        activity.startActivity(intent)
                    }
                }
            }
        }

        override fun failed() {
            PayLogUtil.logDebugWithTag("PayTypeDetailActivity", Intent.ACTION_SENDTO)
        }

        override fun onErrorCode(errorCode: Int, errorMsg: String?) {
            CallbackNotifier.notifyError(this, errorCode, errorMsg)
        }
    }

    private fun dialPhone(phone: String) {
        MbaLauncher.launchMba(this, "dialer:", null, null,
            DialCallback(phone, this@PayTypeDetailActivity))
    }

    private class DialCallback(
        private val phone:String,
        private val activity: PayTypeDetailActivity
    ):MbaLauncher.LaunchCallback {
        /**
         * Opens the dialer prefilled with "tel:<phone>" once MbaLauncher completes, with
         * FLAG_ACTIVITY_NEW_TASK set on the intent.
         */
        override fun onComplete() {
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            activity.startActivity(intent)
        }

        override fun failed() {
            PayLogUtil.logDebugWithTag("PayTypeDetailActivity", Intent.ACTION_DIAL)
        }

        override fun onErrorCode(errorCode: Int, errorMsg: String?) {
            CallbackNotifier.notifyError(this, errorCode, errorMsg)
        }
    }

    private fun requestUnbind() {
        // Without bindInfo nothing happens and no loading dialog appears; missing token, payType,
        // bindId or country code are sent as empty strings.
        bindInfo?.run {
            showLoadingDialog()
            val liveData = getViewModel().unbindPayInfo(
                settingsExtra?.token ?: "",
                payType ?: "",
                bindId ?: "",
                settingsExtra?.bizExt?.countryCode ?: ""
            )
            liveData.observe(this@PayTypeDetailActivity) {
                when (it.status) {
                    Status.SUCCESS -> {
                        dismissLoadingDialog()
                        // Success ends the screen only when the returned unbindId equals this
                        // bindId; on a mismatch the loading dialog closes and the page stays open.
                        if (bindId == it.data?.unbindId) {
                            ToastUtil.showToast(R.string.setting_unbind_ok)
                            trackUnbindResult("0")
                            finishWithRemoveBindId(bindId)
                        }
                    }
                    // Statuses other than SUCCESS and ERROR, such as loading, leave the dialog as
                    // it is.
                    Status.ERROR -> {
                        dismissLoadingDialog()
                        showUnbindFailDialog()
                        trackUnbindResult("1")
                    }
                    else -> {}
                }
            }
        }
    }

    private fun showLoadingDialog() {
        getLoadingDialog()?.run {
            // Cancelling the loading dialog closes the whole activity, and any unbind result still
            // pending is not shown.
            setOnCancelListener { finish() }
            show()
            showProgressWithTips()
        }
    }

    private fun dismissLoadingDialog() {
        getLoadingDialog()?.run {
            if (isShowing) {
                dismiss()
            }
        }
    }

    private fun getLoadingDialog(): AlertDialog? {
        return loadingDialog
    }

    private fun showDeleteDialog() {
        val builder = AlertDialogBuilder(
            this,
            UiHelper
                .getWarningDialogStyle(this, this.isAcrossManagerMode())
        ).setTitle(getViewModel().getUnbindTexts(bindType).third)
            .setNegativeButton(R.string.cancel) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                // Each choice in the confirm dialog, and showing it, uploads its own event id;
                // only confirm goes on to requestUnbind.
                trackEvent("event_id_setting_card_delete_cancel")
            }.setPositiveButton(R.string.confirm) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                trackEvent("event_id_setting_card_delete_click")
                requestUnbind()
            }.setCancelable(false)
        builder.create().show()
        trackEvent("event_id_setting_card_delete_show")
    }

    private fun showUnbindFailDialog() {
        val contentView = View.inflate(this, R.layout.opay_ft_settings_layout_unbind_fail_dialog, null)
        initServiceContacts(contentView)
        val builder = AlertDialogBuilder(
            this,
            UiHelper
                .getWarningDialogStyle(this, this.isAcrossManagerMode())
        )
            .setView(contentView).setNegativeButton(R.string.hao) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                // don't delete the bind item
                finishWithRemoveBindId(null)
            }.setCancelable(false)
        builder.create().show()
    }

    private fun trackEvent(key: String) {
        // Without bizExt no tracking event is uploaded.
        settingsExtra?.bizExt?.let {
            AutoTrace.get().upload(
                EventParams.unbindTipDialogEvent(
                    key, it.processToken, it.countryCode, it.source, it.partnerOrder, it.partnerCode
                )
            )
        }
    }

    private fun trackUnbindResult(result: String) {
        settingsExtra?.bizExt?.let {
            // The result is "0" for a matched successful unbind and "1" for an error.
            AutoTrace.get().upload(EventParams.unbindStateEvent(
                it.processToken,
                it.countryCode,
                it.source,
                it.partnerOrder,
                it.partnerCode,
                result
            ))
        }
    }

    private fun initServiceContacts(view: View) {
        val contactInfo = ConfigHelper.getContactInfo()
        val telContent = contactInfo?.telContent
        val emailContent = contactInfo?.emailContent
        // A row gets its text and click action only when its content is non-empty; with no contact
        // info both rows stay as the layout defines them.
        if (telContent.isNullOrEmpty().not()) {
            val tvTel = view.findViewById<TextView>(R.id.tv_tel)
            // telContent is non-null here, because the isNullOrEmpty check above has already
            // passed.
            setLabelText(tvTel, getString(R.string.service_tel), telContent!!)
            tvTel.setOnClickListener(DebouncedClickListener(500L) {
                dialPhone(telContent)
            })
        }
        if (emailContent.isNullOrEmpty().not()) {
            val tvEmail = view.findViewById<TextView>(R.id.tv_email)
            setLabelText(tvEmail, getString(R.string.service_email), emailContent!!)
            tvEmail.setOnClickListener(DebouncedClickListener(500L) {
                sendEmail(emailContent)
            })
        }
    }

    private fun setLabelText(textView: TextView, service: String, content: String) {
        // For service "Tel" and content "123", the text is "Tel:123": indices 0 to 4 ("Tel:") take
        // the first color and indices 4 to 7 ("123") take the second.
        val labelService = "$service:"
        val spannable = SpannableStringBuilder("$labelService$content")
        spannable.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    AppContext.globalContext,
                    R.color.opay_lib_ui_color_black_alpha_15
                )
            ),
            0,
            labelService.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        spannable.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    AppContext.globalContext, R.color.opay_lib_ui_color_2660F5
                )
            ),
            labelService.length,
            spannable.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        textView.text = spannable
    }
}
