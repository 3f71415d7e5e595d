/*
 * Handles the "toast" JS API by showing the page's "message" as an Android toast and then
 * reporting success. An empty message fails with error code 2 instead.
 */
package com.heytap.webview.extension.jsapi.common.executor

import android.text.TextUtils
import android.widget.Toast
import com.heytap.webview.extension.jsapi.ApiArguments
import com.heytap.webview.extension.jsapi.ApiCallback
import com.heytap.webview.extension.jsapi.FragmentInterface
import com.heytap.webview.extension.jsapi.JsApi
import com.heytap.webview.extension.jsapi.JsApiHandler

@JsApi(method = "toast")
public class CommonToastExecutor : JsApiHandler {
    override fun handle(
        fragment: FragmentInterface,
        apiArguments: ApiArguments,
        apiCallback: ApiCallback
    ) {
        val message = apiArguments.getString("message")
        if (TextUtils.isEmpty(message)) {
            apiCallback.error(2, "message is nil")
            return
        }

        val duration = apiArguments.getString("duration", "SHORT")
        // "LONG" or "1" gives LENGTH_LONG. "SHORT", a missing value (which defaults to "SHORT")
        // and anything else give LENGTH_SHORT. Matching is case-sensitive, so "long" also gives
        // LENGTH_SHORT.
        val flag = when (duration) {
            "SHORT" -> Toast.LENGTH_SHORT
            "LONG", "1" -> Toast.LENGTH_LONG
            else -> Toast.LENGTH_SHORT
        }
        // The toast is created with the application context rather than the activity.
        val appContext = fragment.activity.applicationContext
        Toast.makeText(appContext, message, flag).show()
        apiCallback.success()
    }
}
