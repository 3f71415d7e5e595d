/*
 * Handles the page's onFinish call by closing the hosting activity.
 */
package com.oplus.pay.settings.web

import com.heytap.webview.extension.jsapi.ApiArguments
import com.heytap.webview.extension.jsapi.ApiCallback
import com.heytap.webview.extension.jsapi.FragmentInterface
import com.heytap.webview.extension.jsapi.JsApi
import com.heytap.webview.extension.jsapi.JsApiHandler
import com.oplus.pay.basic.PayLogUtil
import org.json.JSONObject

/**
 * 销毁当前页面 的jsApi
 *
 */
@JsApi(method = "onFinish", product = "pay")
class OnFinishExecutor : JsApiHandler {
    private val logTag = "OnFinishExecutor"

    override fun handle(fragment: FragmentInterface?, arguments: ApiArguments?, callback: ApiCallback?) {
        PayLogUtil.logInfoWithTag(logTag, "OnFinishExecutor")
        // Success is sent before finish() is called. A missing or already finishing activity gets
        // error 5999 and is left as it is.
        if (fragment?.activity != null && fragment.activity?.isFinishing == false) {
            callback?.success(JSONObject())
            fragment!!.activity.finish()
        } else {
            PayLogUtil.logWarnWithTag(logTag, "activity is null or was finished")
            callback?.error(5999, "activity is null or was finished")
        }
    }
}
