/*
 * Answers the "openActivity" web call by launching an ACTION_VIEW intent for the URI passed in the
 * "oaps" parameter. The checks run in order: a null or empty parameter fails with -1, and a
 * missing or finishing activity fails with 5999. Any exception from building or starting the
 * intent fails with -2 and its message. Otherwise an empty JSON object is returned.
 */
package com.oplus.pay.outcomes.js

import android.content.Intent
import android.net.Uri
import androidx.annotation.Keep
import com.heytap.webview.extension.jsapi.JsApi
import com.oplus.pay.basic.PayLogUtil
import com.oplus.web.container.comunication.jsapi.JsApiExecutor
import com.oplus.web.container.safe.model.HostSecurity
import com.oplus.web.container.safe.model.HostSecurityLevel
import jsbridge.JsApiCallback
import jsbridge.JsApiParams
import jsbridge.JsApiRequest
import org.json.JSONObject

@Keep
@HostSecurity(level = HostSecurityLevel.LOW)
@JsApi(method = "openActivity", product = "pay")
class OpenActivityExecutor : JsApiExecutor {
    private val TAG = "OpenActivityExecutor"

    override fun execute(request: JsApiRequest?, params: JsApiParams?, callback: JsApiCallback?) {
        PayLogUtil.logInfoWithTag(TAG, "OpenActivityExecutor")
        val url = params?.getParam("oaps")
        
        // Check if url is null or empty
        if (url.isNullOrEmpty()) {
            PayLogUtil.logErrorWithTag(TAG, "OpenActivityExecutor - url is null or empty")
            callback?.error(-1, "url is null or empty")
            return
        }
        
        // Check activity state
        val activity = request?.activity
        if (activity == null || activity.isFinishing) {
            PayLogUtil.logErrorWithTag(TAG, "OpenActivityExecutor - activity is null or finishing")
            callback?.error(5999, "activity is null or finishing")
            return
        }
        
        // Start activity with the given url
        try {
            // Uri.parse does not validate its input. A string that nothing can handle usually
            // surfaces only when startActivity throws, which lands in the catch as -2.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // FLAG_ACTIVITY_NEW_TASK starts the target in its own task rather than on top of the
            // web page's activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
            PayLogUtil.logInfoWithTag(TAG, "OpenActivityExecutor - successfully started activity with url: $url")
            
            // Return success result with empty JSONObject
            val resp = JSONObject()
            // Success only means startActivity returned; nothing reports what the launched screen
            // does.
            callback?.success(resp)
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(TAG, "OpenActivityExecutor - failed to start activity: ${e.message}")
            callback?.error(-2, "Failed to start activity: ${e.message}")
        }
    }
}
