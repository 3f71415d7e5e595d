/*
 * Handles the "status_bar" JS API. It passes the page's "dark_model" boolean to
 * WebViewStyleHelper.setLightStatusBar for the host activity, then reports success.
 */
package com.heytap.webview.extension.jsapi.common.executor

import com.heytap.webview.extension.jsapi.ApiArguments
import com.heytap.webview.extension.jsapi.ApiCallback
import com.heytap.webview.extension.jsapi.FragmentInterface
import com.heytap.webview.extension.jsapi.JsApi
import com.heytap.webview.extension.jsapi.JsApiHandler
import melvomex.WebViewStyleHelper

@JsApi(method = "status_bar")
public class CommonStatusBarExecutor : JsApiHandler {

    override fun handle(
        fragment: FragmentInterface,
        apiArguments: ApiArguments,
        apiCallback: ApiCallback
    ) {
        // A missing "dark_model" argument defaults to false.
        WebViewStyleHelper.setLightStatusBar(fragment.activity, apiArguments.getBoolean("dark_model", false))
        apiCallback.success()
    }
}
