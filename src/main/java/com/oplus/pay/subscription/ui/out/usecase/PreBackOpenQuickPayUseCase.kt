/*
 * Groups the helpers used by the pre-back quick-pay flow in one stateless singleton. Most methods
 * upload a single analytics event through AutoTrace.get(), built from SubscriptionEventParams or
 * PayEventParams with the caller's strings passed through unchanged. Other methods create
 * fingerprint or payment-pass helpers, which need a ComponentActivity, check a channel app's
 * install state, start a payment with a finish callback, and classify result codes. Like the
 * activity, every method first calls PatchProxy.proxy and returns the patched result when
 * isSupported is true.
 */
package com.oplus.pay.subscription.ui.out.usecase

import android.app.Activity
import androidx.activity.ComponentActivity
import com.oplus.pay.channel.ChannelManager
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.safe.SafeCodeChecker
import com.oplus.pay.safe.model.FingerPrintCode
import com.oplus.pay.safe.provider.IPreBackPaymentPassHandler
import com.platform.usercenter.trace.rumtime.AutoTrace
import account.ChannelAppInstallResult
import app.analytics.PayEventParams
import app.analytics.SubscriptionEventParams
import java.lang.ref.SoftReference
import mo.FingerprintAuthService
import pay.facade.TradeFacade

object PreBackOpenQuickPayUseCase {

    /**
     * Shared by every PatchProxy call in this object. When it is null, each method runs its own
     * body.
     */
    @JvmField
    var changeQuickRedirect: com.meituan.robust.ChangeQuickRedirect? = null

    /**
     * Sends the fingerNotMatchInSign subscription event. It takes no parameters, so the event
     * carries only what that factory builds.
     */
    fun uploadPaymentTrace() {
        if (!com.meituan.robust.PatchProxy.proxy(
                arrayOf(),
                this,
                changeQuickRedirect,
                false,
                13502,
                arrayOf(),
                Void.TYPE
            ).isSupported
        ) {
            AutoTrace.get().upload(SubscriptionEventParams.fingerNotMatchInSign())
        }
    }

    /**
     * Sends a bindFingerDialogClick event, passing the clicked button and the source string as
     * given. It pairs with uploadDefaultTrace, which records the same dialog being shown.
     */
    fun uploadClickTrace(click: String, from: String) {
        if (!com.meituan.robust.PatchProxy.proxy(
                arrayOf(click, from),
                this,
                changeQuickRedirect,
                false,
                13501,
                arrayOf(String::class.java, String::class.java),
                Void.TYPE
            ).isSupported
        ) {
            AutoTrace.get().upload(SubscriptionEventParams.bindFingerDialogClick(click, from))
        }
    }

    /**
     * Sends the bindFingerDialogShow event.
     */
    fun uploadDefaultTrace() {
        if (!com.meituan.robust.PatchProxy.proxy(
                arrayOf(),
                this,
                changeQuickRedirect,
                false,
                13500,
                arrayOf(),
                Void.TYPE
            ).isSupported
        ) {
            AutoTrace.get().upload(SubscriptionEventParams.bindFingerDialogShow())
        }
    }

    /**
     * Uses PayEventParams rather than SubscriptionEventParams and records a button click in the
     * real-name add dialog. The package, token and button id are passed through unchanged.
     */
    fun uploadButtonTrace(reqpkg: String, token: String, btnId: String) {
        if (!com.meituan.robust.PatchProxy.proxy(
                arrayOf(reqpkg, token, btnId),
                this,
                changeQuickRedirect,
                false,
                13494,
                arrayOf(String::class.java, String::class.java, String::class.java),
                Void.TYPE
            ).isSupported
        ) {
            AutoTrace.get().upload(PayEventParams.realnameAddDialogBtnClick(reqpkg, token, btnId))
        }
    }

    /**
     * Records a set-password result through PayEventParams.setPasswordResult, with all four values
     * passed through as strings.
     */
    fun uploadResultTrace(
        reqpkg: String,
        token: String,
        typeId: String,
        resultId: String
    ) {
        if (!com.meituan.robust.PatchProxy.proxy(
                arrayOf(reqpkg, token, typeId, resultId),
                this,
                changeQuickRedirect,
                false,
                13495,
                arrayOf(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java
                ),
                Void.TYPE
            ).isSupported
        ) {
            AutoTrace.get().upload(PayEventParams.setPasswordResult(reqpkg, token, typeId, resultId))
        }
    }

    /**
     * Every status arrives as a String, including frozenMinutes, so callers must format numbers
     * and flags themselves before calling. All five values go into one checkPassAndFingerStatus
     * event.
     */
    fun uploadQuickPayStatusTrace(
        supportFingerprint: String,
        fingerprintStatus: String,
        pwdStatus: String,
        quickPayStatus: String,
        frozenMinutes: String
    ) {
        if (!com.meituan.robust.PatchProxy.proxy(
                arrayOf(
                    supportFingerprint,
                    fingerprintStatus,
                    pwdStatus,
                    quickPayStatus,
                    frozenMinutes
                ),
                this,
                changeQuickRedirect,
                false,
                13497,
                arrayOf(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java
                ),
                Void.TYPE
            ).isSupported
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
    }

    /**
     * Sends realNameStatus with the two flag strings and the token.
     */
    fun uploadRealNameTrace(haveRealName: String, needShowTips: String, token: String) {
        if (!com.meituan.robust.PatchProxy.proxy(
                arrayOf(haveRealName, needShowTips, token),
                this,
                changeQuickRedirect,
                false,
                13496,
                arrayOf(String::class.java, String::class.java, String::class.java),
                Void.TYPE
            ).isSupported
        ) {
            AutoTrace.get().upload(SubscriptionEventParams.realNameStatus(haveRealName, needShowTips, token))
        }
    }

    /**
     * Records that the real-name add dialog was viewed. It pairs with uploadButtonTrace, which
     * records clicks in the same dialog.
     */
    fun uploadTokenTrace(reqpkg: String, token: String) {
        if (!com.meituan.robust.PatchProxy.proxy(
                arrayOf(reqpkg, token),
                this,
                changeQuickRedirect,
                false,
                13493,
                arrayOf(String::class.java, String::class.java),
                Void.TYPE
            ).isSupported
        ) {
            AutoTrace.get().upload(PayEventParams.realnameAddDialogView(reqpkg, token))
        }
    }

    /**
     * Returns null when activity is null or is not a ComponentActivity. Otherwise it returns
     * whatever SafeCodeChecker.createSafeCenterHelper builds for it.
     */
    fun getFingerprintAuthService(activity: Activity?): FingerprintAuthService? {
        val patchProxyResult = com.meituan.robust.PatchProxy.proxy(
            arrayOf(activity),
            this,
            changeQuickRedirect,
            false,
            13484,
            arrayOf(android.app.Activity::class.java),
            FingerprintAuthService::class.java
        )
        if (patchProxyResult.isSupported) {
            // The patched result is cast with a nullable type, so a patch may return null.
            return patchProxyResult.result as FingerprintAuthService?
        }
        return (activity as? ComponentActivity)?.let {
            SafeCodeChecker.createSafeCenterHelper(it)
        }
    }

    /**
     * Follows the same ComponentActivity rule as getFingerprintAuthService, returning null for any
     * other activity. The token is forwarded even when it is null.
     */
    fun getPaymentPassHandler(activity: Activity?, token: String?): IPreBackPaymentPassHandler? {
        val patchProxyResult = com.meituan.robust.PatchProxy.proxy(
            arrayOf(activity, token),
            this,
            changeQuickRedirect,
            false,
            13483,
            arrayOf(android.app.Activity::class.java, String::class.java),
            IPreBackPaymentPassHandler::class.java
        )
        if (patchProxyResult.isSupported) {
            return patchProxyResult.result as IPreBackPaymentPassHandler?
        }
        return (activity as? ComponentActivity)?.let {
            SafeCodeChecker.createPreBackPaymentPassHandler(it, token)
        }
    }

    fun checkChannelAppInstall(
        activity: Activity,
        channelId: String,
        channelAppPkg: String,
        processToken: String,
        appInstallCallbackRef: SoftReference<(ChannelAppInstallResult) -> Unit>
    ) {
        if (com.meituan.robust.PatchProxy.proxy(
                arrayOf(activity, channelId, channelAppPkg, processToken, appInstallCallbackRef),
                this,
                changeQuickRedirect,
                false,
                13485,
                arrayOf(
                    android.app.Activity::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    SoftReference::class.java
                ),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // The provider is looked up for this channel id under the fixed scene "FREEPWD_PAY". If
        // none exists, the call does nothing and the callback is never invoked. The callback is
        // held only through a SoftReference, so it can be collected before the provider reports.
        ChannelManager.getChannelProvider(channelId, "FREEPWD_PAY")
            ?.checkChannelAppInstallCallback(
                activity, channelAppPkg, processToken, appInstallCallbackRef
            )
    }

    fun checkSafeTip(
        activity: ComponentActivity,
        channel: String?,
        packageName: String?,
        orderInfo: OrderInfo?,
        paymentInfoToken: String?,
        finishActivity: Boolean
    ): Boolean {
        // The Boolean finishActivity argument is packed as a Byte, 1 or 0, in the argument array,
        // while the declared parameter type stays Boolean::class.java.
        val patchProxyResult = com.meituan.robust.PatchProxy.proxy(
            arrayOf(
                activity,
                channel,
                packageName,
                orderInfo,
                paymentInfoToken,
                (if (finishActivity) 1 else 0).toByte()
            ),
            this,
            changeQuickRedirect,
            false,
            13487,
            arrayOf(
                ComponentActivity::class.java,
                String::class.java,
                String::class.java,
                OrderInfo::class.java,
                String::class.java,
                Boolean::class.java
            ),
            Boolean::class.java
        )
        if (patchProxyResult.isSupported) {
            return patchProxyResult.result as Boolean
        }
        // Returns exactly the Boolean that TradeFacade.payWithCallback returns. The lambda is
        // handed to that call, so when it runs is decided there.
        return TradeFacade.payWithCallback(
            activity,
            channel,
            packageName,
            orderInfo,
            paymentInfoToken,
            {
                // The callback finishes the activity only when the caller asked for it. With
                // finishActivity false, the activity stays open after the callback.
                if (finishActivity) {
                    activity.finish()
                }
            }
        )
    }

    fun isFingerprintCancel(code: String?): Boolean {
        val patchProxyResult = com.meituan.robust.PatchProxy.proxy(
            arrayOf(code),
            this,
            changeQuickRedirect,
            false,
            13492,
            arrayOf(String::class.java),
            Boolean::class.java
        )
        if (patchProxyResult.isSupported) {
            return patchProxyResult.result as Boolean
        }
        // Compares against the string form of the cancel type. For example, if that type were 7,
        // only the exact string "7" matches. A null code returns false.
        return code == FingerPrintCode.ERROR_CAPTCHA_CANCEL.type.toString()
    }

    fun isDismissLoadingError(code: String?): Boolean {
        val patchProxyResult = com.meituan.robust.PatchProxy.proxy(
            arrayOf(code),
            this,
            changeQuickRedirect,
            false,
            13489,
            arrayOf(String::class.java),
            Boolean::class.java
        )
        if (patchProxyResult.isSupported) {
            return patchProxyResult.result as Boolean
        }
        // Requires an exact, case-sensitive match with this fixed error code. Null or any other
        // code returns false.
        return code == "error_code_payment_pass_quick_pay_dismiss_loading"
    }
}
