/*
 * Handles the "open" JS API by building a new InnerOpenExecutor for each call and running it with
 * the fragment, arguments and callback. This handler never uses the callback itself, so any reply
 * comes from InnerOpenExecutor.
 */
package com.heytap.webview.extension.jsapi.common.executor

import com.heytap.webview.extension.jsapi.ApiArguments
import com.heytap.webview.extension.jsapi.ApiCallback
import com.heytap.webview.extension.jsapi.FragmentInterface
import com.heytap.webview.extension.jsapi.JsApi
import com.heytap.webview.extension.jsapi.JsApiHandler

@JsApi(method = "open")
public class CommonOpenExecutor : JsApiHandler {
    override fun handle(
        fragment: FragmentInterface,
        apiArguments: ApiArguments,
        callback: ApiCallback
    ) {
        val innerOpenExecutor = InnerOpenExecutor(fragment, apiArguments, callback)
        innerOpenExecutor.execute()
    }
}
