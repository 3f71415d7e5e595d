package com.oplus.pay.subscription.usecase

import android.app.Activity
import android.content.Intent
import android.os.Build
import androidx.activity.ComponentActivity
import account.ChannelAppInstallResult
import app.analytics.PayEventParams
import app.analytics.SubscriptionEventParams
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.channel.ChannelManager
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.safe.SafeCodeChecker
import com.oplus.pay.safe.model.FingerPrintCode
import com.platform.usercenter.trace.rumtime.AutoTrace
import java.lang.ref.SoftReference
import mo.PaymentPassService
import mo.FingerprintAuthService
import pay.facade.TradeFacade

object OpenQuickPayUseCase {
    /**
     * is show loading code
     * @param code loading code
     * @return true means show loading
     */
    fun isShowLoadingCode(code: String?): Boolean {
        // Exact string match; null or any other code returns false.
        return code == "error_code_payment_pass_quick_pay_show_loading"
    }

    /**
     * is dismiss loading code
     * @param code loading code
     * @return true means dismiss  loading
     */
    fun isDismissLoadingCode(code: String?): Boolean {
        return code == "error_code_payment_pass_quick_pay_dismiss_loading"
    }

    /**
     * @return true when the device check passes and the system is below Android Q
     */
    fun isLegacyFingerprintDevice(): Boolean {
        // Both must hold: the device check passes and SDK_INT is below 29 (Q).
        return DeviceInfoHelper.isTargetDevice() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
    }

    /**
     * is captcha  cancel
     * @return boolean true means cancel captcha
     */
    fun isCaptchaCancel(errorCode: String?): Boolean {
        // The enum type is compared in its string form, so a null code never matches.
        return errorCode == FingerPrintCode.ERROR_CAPTCHA_CANCEL.type.toString()
    }

    /**
     * check whether the channel app is installed
     * @param activity
     * @param channelId channel id
     * @param channelAppPkg channel app pkg
     * @param processToken token of process
     * @param appInstallCallbackRef callback for the install check
     */
    fun checkChannelAppInstall(
        activity: Activity,
        channelId: String,
        channelAppPkg: String,
        processToken: String,
        appInstallCallbackRef: SoftReference<(result: ChannelAppInstallResult) -> Unit>
    ) {
        // Providers are looked up for the FREEPWD_PAY scene; with none found nothing runs and the
        // callback is never called.
        val channelProvider = ChannelManager.getChannelProvider(
            channelId,
            "FREEPWD_PAY"
        )
        // The callback is passed softly referenced, so the caller must keep a strong reference or
        // it may be cleared before the result arrives.
        channelProvider?.checkChannelAppInstallCallback(
            activity,
            channelAppPkg,
            processToken,
            appInstallCallbackRef
        )
    }

    /**
     * check safe tip
     * @param activity
     * @param channelCode channel code
     * @param channelAppPkg channel app pkg
     * @param orderInfo info of order
     * @param processToken token of process
     * @param finishActivity finish the activity from the callback
     */
    fun checkSafeTip(
        activity: ComponentActivity,
        channelCode: String?,
        channelAppPkg: String?,
        orderInfo: OrderInfo?,
        processToken: String?,
        finishActivity: Boolean
    ): Boolean {
        // Returns the result of payWithCallback unchanged; the passed lambda finishes the activity
        // only when finishActivity is true.
        return TradeFacade.payWithCallback(
            activity,
            channelCode,
            channelAppPkg,
            orderInfo,
            processToken,
            {
                if (finishActivity) {
                    activity.finish()
                }
            }
        )
    }

    /**
     * open setting fingerpint page
     * @param baseActivity
     */
    fun openFingerprintSettings(baseActivity: Activity?) {
        // If nothing handles this action, startActivity throws ActivityNotFoundException; a null
        // activity skips the launch.
        val intent = Intent("oplus.intent.action.settings.FINGERPRINT")
        intent.putExtra("param_setup_finger", true)
        intent.putExtra("return_host", true)
        intent.putExtra("biometric_type", "fingerprint")
        baseActivity?.startActivity(intent)
    }

    /**
     * get fingerprint helper
     * @param paySubscriptionActivity
     */
    fun getFingerprintHelper(paySubscriptionActivity: Activity?): PaymentPassService? {
        // Only a ComponentActivity gets a helper; null input or any other Activity yields null.
        return if (paySubscriptionActivity is ComponentActivity) {
            SafeCodeChecker.attachLifecycleCallback(
                paySubscriptionActivity
            )
        } else {
            null
        }
    }

    /**
     * get safehelper
     * @param paySubscriptionActivity
     */
    fun getSafeHelper(paySubscriptionActivity: Activity?): FingerprintAuthService? {
        // Same rule as getFingerprintHelper: a null or non-ComponentActivity gives null.
        return if (paySubscriptionActivity is ComponentActivity) {
            SafeCodeChecker.createSafeCenterHelper(
                paySubscriptionActivity
            )
        } else {
            null
        }
    }

    /**
     * track request
     * @param reqpkg entrance
     * @param token token
     */
    fun trackRequest(reqpkg: String, token: String) {
        // Each track method uploads one fixed event built from its arguments; here it is the
        // real-name add-dialog view.
        AutoTrace.get().upload(PayEventParams.realnameAddDialogView(reqpkg, token))
    }

    /**
     * track button click
     * @param reqpkg entrance
     * @param token token
     * @param btnId button id
     */
    fun trackButtonClick(reqpkg: String, token: String, btnId: String) {
        AutoTrace.get().upload(PayEventParams.realnameAddDialogBtnClick(reqpkg, token, btnId))
    }

    /**
     * track result
     * @param reqpkg entrance
     * @param token token
     * @param typeId type id
     * @param resultId result id
     */
    fun trackResult(reqpkg: String, token: String, typeId: String, resultId: String) {
        // Reports the set-password result event.
        AutoTrace.get().upload(PayEventParams.setPasswordResult(reqpkg, token, typeId, resultId))
    }

    /**
     * track real name
     * @param haveRealName has real name
     * @param needShowTips need show tips
     * @param token token
     */
    fun trackRealName(haveRealName: String, needShowTips: String, token: String) {
        AutoTrace.get().upload(SubscriptionEventParams.realNameStatus(haveRealName, needShowTips, token))
    }

    /**
     * track fingerprint status
     * @param supportFingerprint fingerprint supported
     * @param fingerprintStatus fingerprint status
     * @param pwdStatus password status
     * @param quickPayStatus quick pay status
     * @param frozenMinutes frozen minutes
     */
    fun trackFingerprintStatus(
        supportFingerprint: String,
        fingerprintStatus: String,
        pwdStatus: String,
        quickPayStatus: String,
        frozenMinutes: String
    ) {
        AutoTrace.get().upload(
            SubscriptionEventParams.checkPassAndFingerStatus(
                supportFingerprint,
                fingerprintStatus,
                pwdStatus,
                quickPayStatus,
                frozenMinutes
            )
        )
    }

    /**
     * track message
     * @param message message
     */
    fun trackMessage(message: String) {
        // Always records a passkey registration success carrying the message.
        AutoTrace.get().upload(SubscriptionEventParams.passkeyRegisterSuccess(message))
    }

    /**
     * track error
     * @param code return code
     * @param message return msg
     */
    fun trackError(code: String, message: String) {
        // Records a passkey registration failure with code and message.
        AutoTrace.get().upload(SubscriptionEventParams.passkeyRegisterFailed(code, message))
    }

    /**
     * track default
     */
    fun trackDefault() {
        // Records that the bind-fingerprint dialog was shown; takes no arguments.
        AutoTrace.get().upload(SubscriptionEventParams.bindFingerDialogShow())
    }

    /**
     * track click
     * @param click click
     * @param from from
     */
    fun trackClick(click: String, from: String) {
        AutoTrace.get().upload(SubscriptionEventParams.bindFingerDialogClick(click, from))
    }

    /**
     * track pay page
     */
    fun trackPayPage() {
        // Records the fingerprint-not-matched-in-sign event.
        AutoTrace.get().upload(SubscriptionEventParams.fingerNotMatchInSign())
    }
}
