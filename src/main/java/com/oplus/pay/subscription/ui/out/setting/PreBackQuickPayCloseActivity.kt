/*
 * Shows a confirmation page for turning off quick pay. The activity reads a
 * QuickPaySettingSubscriptionExtra from its launch intent. The toolbar back arrow and the
 * "continue use" button just finish the page, while the close button opens a non-cancelable
 * confirm dialog. Confirming passes a SafeParam JSON for the close scene to a lifecycle-attached
 * PreBackSettingQuickPayObserver. Its callback either broadcasts unbind and home refresh events
 * and finishes with RESULT_OK, or shows an error toast. The close button tap and the dialog
 * confirm each upload a trace event carrying the package name, token and an action label.
 */
package com.oplus.pay.subscription.ui.out.setting

import app.analytics.PayEventParams
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import button.ButtonHelper
import com.coui.appcompat.button.COUIButton
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.safe.model.request.SafeParam
import com.oplus.pay.safe.model.response.SceneType
import com.oplus.pay.subscription.model.QuickPaySettingSubscriptionExtra
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.observer.RefreshHomeDataInfoObserver
import com.oplus.pay.subscription.ui.out.observer.PreBackSettingQuickPayObserver
import com.oplus.pay.subscription.ui.out.viewmodel.PreBackSettingQuickPayViewModel
import com.oplus.pay.subscription.usecase.PayTypeListViewUseCase
import com.oplus.pay.ui.BaseActivity
import com.oplus.pay.ui.util.UiHelper
import com.platform.usercenter.trace.rumtime.AutoTrace
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import payment.PayErrorCodes
import json.GsonHolder
import app.widget.DebouncedClickListener
import app.widget.ErrorMessageHelper
import java.lang.ref.SoftReference

class PreBackQuickPayCloseActivity : BaseActivity() {

    /**
     * Read once in onCreate. When it is null, the close button only uploads the trace event and
     * opens no dialog.
     */
    private var settingExtra: QuickPaySettingSubscriptionExtra? = null
    private val settingInfoViewModel by lazy {
        ViewModelProvider(this).get(PreBackSettingQuickPayViewModel::class.java)
    }
    /**
     * Holds the activity only through a SoftReference and is added to the lifecycle. The confirm
     * path calls closeQuickPay through it.
     */
    private var observer: PreBackSettingQuickPayObserver? = null

    companion object {
        /**
         * Nothing starts when launcher is null. When a launcher is given, the RESULT_OK set after
         * a successful close comes back through it.
         */
        fun start(
            context: Activity,
            settingExtra: QuickPaySettingSubscriptionExtra?,
            launcher: ActivityResultLauncher<Intent>?
        ) {
            val intent = Intent(context, PreBackQuickPayCloseActivity::class.java)
            // This key must match the one read in onCreate here and in
            // PreBackQuickPaySettingHomeActivity.
            intent.putExtra("extra_quick_pay_setting_params", settingExtra)
            launcher?.launch(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.opay_ft_pay_subscription_activity_close_quick_pay)
        // The as? cast turns a missing or wrong-typed extra into null instead of throwing.
        settingExtra = intent?.getSerializableExtra("extra_quick_pay_setting_params") as? QuickPaySettingSubscriptionExtra
        initViews()
        initObserver()
        // The scene given to the observer is bizExt.processToken, while closeQuickPay is later
        // given settingExtra.token.
        observer = PreBackSettingQuickPayObserver(
            activityRef = SoftReference(this),
            settingQuickPayViewModel = settingInfoViewModel,
            scene = settingExtra?.bizExt?.processToken
        )
        if (null != observer) {
            this.lifecycle.addObserver(observer!!)
        }
    }

    private fun initObserver() {
        val closeBtn = findViewById<COUIButton>(R.id.confirm_close)
        closeBtn?.let { ButtonHelper(it, 5) }
        // The 1500 ms debounce stops rapid taps from stacking several confirm dialogs.
        closeBtn?.setOnClickListener(DebouncedClickListener(1500L) {
            settingExtra?.bizExt?.let { bizExt ->
                val quickPaySubscriptionExtra = QuickPaySubscriptionExtra(
                    bizExt,
                    settingExtra?.token,
                    settingExtra?.kbPartnerCode
                )
                showCloseFingerDialog(
                    settingExtra,
                    quickPaySubscriptionExtra
                )

            }
            // "page_close" is uploaded on every accepted tap, whether or not a dialog opened.
            // Missing values are sent as empty strings.
            trackEvent(
                settingExtra?.bizExt?.pkgNameByBusiness ?: "",
                settingExtra?.token ?: "",
                "page_close"
            )
        })
    }

    private fun initViews() {
        val cancelBtn = findViewById<COUIButton>(R.id.opay_paysub_continue_use)
        ButtonHelper(cancelBtn, 6)
        // Clearing the title and menu leaves only the back arrow. Both back and continue finish
        // without setting a result, so the launcher gets the default RESULT_CANCELED.
        findViewById<COUIToolbar>(R.id.opay_libui_toolbar)?.let { toolbar ->
            toolbar.title = ""
            toolbar.setIsTitleCenterStyle(false)
            toolbar.menu.clear()
            toolbar.navigationIcon =
                ContextCompat.getDrawable(this, R.drawable.coui_back_arrow)
            toolbar.setNavigationOnClickListener(DebouncedClickListener(500L) {
                finish()
            })
        }
        cancelBtn?.setOnClickListener(DebouncedClickListener(500L) {
            finish()
        })
    }


    private fun showCloseFingerDialog(
        settingExtra: QuickPaySettingSubscriptionExtra?,
        quickPaySubscriptionExtra: QuickPaySubscriptionExtra
    ) {
        // One listener serves both dialog buttons, and onCloseDialogClick tells them apart by
        // which.
        val listener: DialogInterface.OnClickListener =
            DialogInterface.OnClickListener { dialog, which ->
                onCloseDialogClick(
                    settingExtra,
                    quickPaySubscriptionExtra,
                    dialog,
                    which
                )
            }

        COUIAlertDialogBuilder(this, UiHelper.getDialogStyle(this, false)).apply {
            setTitle(R.string.opay_paysub_closequick_pay)
            setMessage(R.string.opay_paysub_closequick_pay_desc_e)
            setNegativeButton(R.string.cancel, listener)
            setPositiveButton(R.string.opay_paysub_close_confirm, listener)
            // Back press or an outside tap cannot dismiss the dialog, so the user must pick one of
            // the two buttons.
            setCancelable(false)
            create()
            show()
        }
    }

    private fun onCloseDialogClick(
        settingExtra: QuickPaySettingSubscriptionExtra?,
        quickPaySubscriptionExtra: QuickPaySubscriptionExtra, dialog: DialogInterface?, which: Int
    ) {
        PayLogUtil.d("PreBackQuickPayCloseActivity", "which=$which")
        // Any other which value falls through with only the log line.
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                dialog?.dismiss()
                val pkgName = settingExtra?.bizExt?.pkgNameByBusiness ?: ""
                // This value is settingExtra.token, the same token later passed to closeQuickPay.
                val processToken = settingExtra?.token ?: ""
                trackEvent(
                    pkgName, processToken,
                    "dialog_close"
                )
                PayLogUtil.d("PreBackQuickPayCloseActivity", "BUTTON_POSITIVE")
                // Passes this activity twice, then the token and country code (each empty if
                // missing), the subscription extra, and a JSON SafeParam holding the close scene
                // value, device id and ouid.
                observer?.closeQuickPay(
                    this,
                    this,
                    settingExtra?.token ?: "",
                    settingExtra?.bizExt?.countryCode ?: "",
                    quickPaySubscriptionExtra,
                    GsonHolder.toJson(SafeParam(
                        SceneType.QUICK_PAY_CLOSE_SCENE.value,
                        DeviceInfoHelper.getDeviceId(),
                        DeviceInfoHelper.getOuid()
                    ))
                ) { isSuccess: Boolean?, status: String?, errorMsg: String? ->
                    if (isSuccess == true) {
                        // On success, the unbind and home refresh broadcasts go out first, and
                        // RESULT_OK is set before finish so the launcher receives it.
                        sendUnbindBank()
                        RefreshHomeDataInfoObserver.sendRefreshBroadcast(this)
                        setResult(RESULT_OK)
                        this.finish()
                    } else if (!status.isNullOrEmpty() && !errorMsg.isNullOrEmpty()) {
                        ErrorMessageHelper.showErrorToast(
                            status,
                            errorMsg,
                            PayErrorCodes.getCodes()
                        )
                    }
                }
            }

            DialogInterface.BUTTON_NEGATIVE -> {
                dialog?.dismiss()
                PayLogUtil.d("PreBackQuickPayCloseActivity", "BUTTON_NEGATIVE")
            }
        }
    }

    private fun sendUnbindBank() {
        PayTypeListViewUseCase.traceCancelAll()
        // The intent carries only an action, so it reaches only receivers registered in this
        // process through LocalBroadcastManager for that action.
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent().apply {
            action = "com.oplus.pay.action.unbindBank"
        })
    }

    private fun trackEvent(pkgName: String, token: String, action: String) {
        AutoTrace.get().upload(
            PayEventParams.quickSetCloseClick(
                pkgName,
                token,
                action
            )
        )
    }

    /**
     * Every exit path (back arrow, continue button, successful close) goes through here and gets
     * the close slide animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.coui_close_slide_enter, R.anim.coui_close_slide_exit)
    }
}
