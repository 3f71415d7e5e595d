/*
 * Handles the "close" JS API by finishing the host activity, then reporting success.
 */
package com.heytap.webview.extension.jsapi.common.executor

import com.heytap.webview.extension.jsapi.ApiArguments
import com.heytap.webview.extension.jsapi.ApiCallback
import com.heytap.webview.extension.jsapi.FragmentInterface
import com.heytap.webview.extension.jsapi.JsApi
import com.heytap.webview.extension.jsapi.JsApiHandler

@JsApi(method = "close")
public class CommonCloseExecutor : JsApiHandler {
    override fun handle(
        fragment: FragmentInterface,
        apiArguments: ApiArguments,
        apiCallback: ApiCallback
    ) {
        val activity = fragment.activity
        // The ?. call skips finish when the fragment has no activity, but success is still
        // reported below.
        activity?.finish()
        apiCallback.success()
    }
}
