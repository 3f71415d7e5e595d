/*
 * Answers the "openWebView" web call by handing the "url" parameter and a country code to
 * WebViewContainerHelper.openWebContainer. The url is checked first, and a null or empty url fails
 * with -1. Then countryCode falls back to "CN" when it is absent or empty. Then the activity must
 * exist and not be finishing, or the call fails with 5999. Exceptions from opening are returned as
 * -2 with their message; otherwise the page gets an empty JSON object.
 */
package com.oplus.pay.outcomes.js

import androidx.annotation.Keep
import com.heytap.webview.extension.jsapi.JsApi
import com.oplus.pay.basic.PayLogUtil
import com.oplus.web.container.comunication.jsapi.JsApiExecutor
import com.oplus.web.container.safe.model.HostSecurity
import com.oplus.web.container.safe.model.HostSecurityLevel
import mq.WebViewContainerHelper
import jsbridge.JsApiCallback
import jsbridge.JsApiParams
import jsbridge.JsApiRequest
import org.json.JSONObject

@Keep
@HostSecurity(level = HostSecurityLevel.LOW)
@JsApi(method = "openWebView", product = "pay")
class OpenWebViewExecutor : JsApiExecutor {
    private val TAG = "OpenWebViewExecutor"
    /**
     * Used whenever the page sends no countryCode or an empty one.
     */
    private val DEFAULT_COUNTRY_CODE = "CN"

    override fun execute(request: JsApiRequest?, params: JsApiParams?, callback: JsApiCallback?) {
        PayLogUtil.logInfoWithTag(TAG, "OpenWebViewExecutor")
        
        // Get url parameter
        val url = params?.getParam("url")
        if (url.isNullOrEmpty()) {
            PayLogUtil.logErrorWithTag(TAG, "OpenWebViewExecutor - url is null or empty")
            callback?.error(-1, "url is null")
            return
        }

        // Get countryCode parameter, use default if not present or empty
        var countryCode = params?.getParam("countryCode") ?: ""
        if (countryCode.isEmpty()) {
            countryCode = DEFAULT_COUNTRY_CODE
            PayLogUtil.logInfoWithTag(TAG, "OpenWebViewExecutor - countryCode is empty, use default: $countryCode")
        }

        // Get activity
        val activity = request?.activity
        if (activity == null || activity.isFinishing) {
            PayLogUtil.logErrorWithTag(TAG, "OpenWebViewExecutor - activity is null or finishing")
            callback?.error(5999, "activity is null or finishing")
            return
        }

        // Open WebView with countryCode and url
        try {
            // Runs only after every check has passed, so openWebContainer always gets a non-empty
            // url, a non-empty country code and an activity that is not finishing.
            WebViewContainerHelper.openWebContainer(activity, countryCode, url, null)
            PayLogUtil.logInfoWithTag(TAG, "OpenWebViewExecutor - successfully opened WebView with url: $url, countryCode: $countryCode")
            
            // Return success result with empty JSONObject
            val resp = JSONObject()
            // The reply carries no data; success only means openWebContainer returned without
            // throwing.
            callback?.success(resp)
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(TAG, "OpenWebViewExecutor - failed to open WebView: ${e.message}")
            callback?.error(-2, "Failed to open WebView: ${e.message}")
        }
    }
}
