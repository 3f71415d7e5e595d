/*
 * Answers the "isLogin" web call by observing AssetsHelper.isSubscribed on the calling
 * AppCompatActivity. It replies with an "isLogin" value on each emission. It is registered at
 * MEDIUM host security, lower than the login and token calls. It fails with 5999 when the activity
 * is missing, of another type or finishing.
 */
package com.oplus.pay.outcomes.js

import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import com.heytap.webview.extension.jsapi.JsApi
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.subscription.AssetsHelper
import com.oplus.web.container.comunication.jsapi.JsApiExecutor
import com.oplus.web.container.safe.model.HostSecurity
import com.oplus.web.container.safe.model.HostSecurityLevel
import jsbridge.JsApiCallback
import jsbridge.JsApiParams
import jsbridge.JsApiRequest
import org.json.JSONObject

@Keep
@HostSecurity(level = HostSecurityLevel.MEDIUM)
@JsApi(method = "isLogin", product = "pay")
class IsLoginExecutor : JsApiExecutor {
    private val TAG = "IsLoginExecutor"

    override fun execute(request: JsApiRequest?, params: JsApiParams?, callback: JsApiCallback?) {
        PayLogUtil.logInfoWithTag(TAG, "IsLoginExecutor")
        val activity = request?.activity as? AppCompatActivity
        if (activity != null && !activity.isFinishing) {
            AssetsHelper.isSubscribed().observe(activity) { isLogin: Boolean? ->
                val resp = JSONObject()
                // A null emission is reported as false, so the page always receives a boolean.
                resp.put("isLogin", isLogin ?: false)
                PayLogUtil.logInfoWithTag(TAG, "IsLoginExecutor - login status: " + isLogin)
                callback?.success(resp)
            }
        } else {
            PayLogUtil.logErrorWithTag(TAG, "OpenActivityExecutor - activity is null or finishing")
            callback?.error(5999, "activity is null or finishing")
        }
    }
}
