/*
 * Handles the "report" JS API. The arguments are logged under the "report" tag only while
 * FlagHolder.isEnabled is true, and the page gets success either way.
 */
package com.heytap.webview.extension.jsapi.common.executor

import android.util.Log
import com.heytap.webview.extension.jsapi.ApiArguments
import com.heytap.webview.extension.jsapi.ApiCallback
import com.heytap.webview.extension.jsapi.FragmentInterface
import com.heytap.webview.extension.jsapi.JsApi
import com.heytap.webview.extension.jsapi.JsApiHandler
import app.webview2.FlagHolder

@JsApi(method = "report")
public class CommonReportExecutor : JsApiHandler {
    override fun handle(
        fragment: FragmentInterface,
        apiArguments: ApiArguments,
        apiCallback: ApiCallback
    ) {
        if (FlagHolder.isEnabled) {
            Log.d("report", apiArguments.toString())
        }
        // Success is sent even when logging is off, so the page cannot tell whether anything was
        // recorded.
        apiCallback.success()
    }
}
