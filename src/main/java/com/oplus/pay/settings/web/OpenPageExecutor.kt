/*
 * Handles the page's openPage call by passing its url argument and the hosting activity to
 * SettingsWebLauncher.openWebPage, then replying with an empty JSON object.
 */
package com.oplus.pay.settings.web

import com.heytap.webview.extension.jsapi.ApiArguments
import com.heytap.webview.extension.jsapi.ApiCallback
import com.heytap.webview.extension.jsapi.FragmentInterface
import com.heytap.webview.extension.jsapi.JsApi
import com.heytap.webview.extension.jsapi.JsApiHandler
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.settings.SettingsWebLauncher
import org.json.JSONObject

/**
 * 在webview中打开新的页面 的jsApi
 *
 */
@JsApi(method = "openPage", product = "pay")
class OpenPageExecutor : JsApiHandler {
    private val logTag = "OpenPageExecutor"

    override fun handle(fragment: FragmentInterface?, arguments: ApiArguments?, callback: ApiCallback?) {
        PayLogUtil.logInfoWithTag(logTag, "OpenPageExecutor")
        val json = JSONObject()
        if (fragment?.activity != null) {
            // The url is null when the argument or the arguments object is absent, and it is
            // passed on without a check.
            SettingsWebLauncher.openWebPage(fragment.activity!!, arguments?.argument("url"))
            // Success only means the launch call returned, not that a page loaded.
            callback?.success(json)
        } else {
            PayLogUtil.logInfoWithTag(logTag, "OpenPage failure")
            callback?.error(5999, "activity is null")
        }
    }
}
