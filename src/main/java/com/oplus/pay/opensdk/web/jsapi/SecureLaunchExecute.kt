/*
 * Handles the openSecureActivity call from pay pages on critical-security hosts. It reads url and
 * country from the page parameters and checks that both are non-empty and that the calling
 * activity exists. It then builds a WebRouter that opens SecureWebContainerFragment inside
 * SecureWebActivity, with a SecureWebListener attached. Every failed check, a false router start
 * or a thrown exception logs and reports code -1 through the callback. Only a successful start
 * calls success(). A Robust patch can take over handleJsApi before any of this runs.
 */
package com.oplus.pay.opensdk.web.jsapi

import androidx.annotation.Keep
import com.heytap.webview.extension.jsapi.JsApi
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.opensdk.web.ui.SecureWebActivity
import com.oplus.pay.opensdk.web.util.LogUtil
import com.oplus.web.container.comunication.jsapi.BaseJsApiExecutor
import com.oplus.web.container.safe.model.HostSecurity
import com.oplus.web.container.safe.model.HostSecurityLevel
import com.oplus.web.container.webview.core.WebRouter
import com.oplus.web.container.webview.core.SecureWebContainerFragment
import jsbridge.JsApiCallback
import jsbridge.JsApiParams
import jsbridge.JsApiRequest

/**
 *  Opens [SecureWebActivity] with the url and country code passed by the page.
 */
@JsApi(method = "openSecureActivity", product = "pay")
@HostSecurity(level = HostSecurityLevel.CRITICAL)
@Keep
class SecureLaunchExecute : BaseJsApiExecutor() {

    /**
     * The keys read from the page's parameters: the target page address and its country code.
     */
    companion object {
        private const val URL = "url"
        private const val COUNTRY_CODE = "country"

        /**
         * Robust patch hook read by PatchProxy.proxy below; any installed patch is found through
         * it.
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun handleJsApi(jsApiRequest: JsApiRequest?, params: JsApiParams?, callback: JsApiCallback?) {
        // If a patch claims this call, the patch has already handled it, so the original body is
        // skipped.
        if (PatchProxy.proxy(
                arrayOf<Any?>(jsApiRequest, params, callback),
                this,
                changeQuickRedirect,
                false,
                7146,
                arrayOf<Class<*>>(JsApiRequest::class.java, JsApiParams::class.java, JsApiCallback::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }

        // A null params makes both values null, and the checks below reject null and empty strings
        // alike.
        val url = params?.getString(URL)
        val countryCode = params?.getString(COUNTRY_CODE)
        // The url is checked before the country code, so a request missing both reports only the
        // url failure.
        if (url == null || url.isEmpty()) {
            callback?.fail(-1, "url is null")
            LogUtil.warn("SecureLaunchExecute url is null")
            return
        }
        if (countryCode == null || countryCode.isEmpty()) {
            callback?.fail(-1, "countryCode is null")
            LogUtil.warn("SecureLaunchExecute countryCode is null")
            return
        }
        // The activity serves as the launch context for WebRouter.start; a request without one, or
        // one whose application context is null, is refused.
        val activity = jsApiRequest?.activity
        if (activity == null || activity.applicationContext == null) {
            callback?.fail(-1, "context is null ")
            LogUtil.warn("SecureLaunchExecute context is null")
            return
        }
        try {
            val result = WebRouter().setUrl(url)
                .setTarget(SecureWebContainerFragment::class.java, SecureWebActivity::class.java)
                .setCountryCode(countryCode)
                .setWebViewCallback(SecureWebListener())
                .start(activity)

            // A false start is reported as a failure. Exceptions from building or starting the
            // router are caught below and reported with the same -1 code plus the exception
            // message.
            if (result) {
                LogUtil.info("start router success")
                callback?.success()
            } else {
                LogUtil.error("SecureLaunchExecute error")
                callback?.fail(-1, "start router error")
            }
        } catch (ex: Exception) {
            LogUtil.error("SecureLaunchExecute error: ${ex.message}")
            callback?.fail(-1, "error msg:${ex.message}")
        }
    }
}
