/*
 * Handles the accountVerify JS API: it reads a token from the params, rejects a missing one, and
 * otherwise runs AccountVerifyHelper.verify on the request's activity, with VerifyCallback
 * relaying each outcome to the page's JsApiCallback.
 */
package com.oplus.pay.opensdk.galvoza.jsapi

import androidx.annotation.Keep
import com.heytap.webview.extension.jsapi.JsApi
import com.oplus.pay.opensdk.statistic.helper.StatisticLogger
import com.oplus.pay.opensdk.galvoza.util.AccountVerifyHelper
import com.oplus.web.container.comunication.jsapi.BaseJsApiExecutor
import com.oplus.web.container.safe.model.HostSecurity
import com.oplus.web.container.safe.model.HostSecurityLevel
import jsbridge.JsApiCallback
import jsbridge.JsApiParams
import jsbridge.JsApiRequest
import org.json.JSONObject

@Keep
@JsApi(method = "accountVerify", product = "pay")
@HostSecurity(level = HostSecurityLevel.HIGH)
@Suppress("unused")
class PayAccountVerifyExecute : BaseJsApiExecutor() {
    override fun handleJsApi(
        fragment: JsApiRequest?,
        params: JsApiParams?,
        callback: JsApiCallback?
    ) {
        StatisticLogger.log("PayAccountVerifyExecute handleJsApi called")
        val token = params?.getString("token")
        // Null and empty tokens both fail with code -1 before any verification starts.
        if (token.isNullOrEmpty()) {
            callback?.onFailure(-1, "token is null")
            return
        }
        // If the request or its activity is null, nothing runs and the callback is never invoked.
        fragment?.activity?.let { activity ->
            AccountVerifyHelper.verify(activity, token, VerifyCallback(callback))
        }
    }

    /**
     * Forwards the results of AccountVerifyHelper to the JS API callback.
     */
    private class VerifyCallback(private val callback: JsApiCallback?) : AccountVerifyHelper.VerifyCallback {
        override fun onSuccess(data: JSONObject) {
            callback?.onSuccess(data)
        }

        override fun onFailure(code: Int, msg: String) {
            callback?.onFailure(code, msg)
        }

        /**
         * Cancellation has no separate callback path, so it reaches the page as failure code -1,
         * the same code as a missing token.
         */
        override fun onCancel() {
            callback?.onFailure(-1, "user cancels verification")
        }
    }
}
