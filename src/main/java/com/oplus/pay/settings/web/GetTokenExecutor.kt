/*
 * Answers the page's getToken call with a JSON object whose isLogin flag stays false unless the
 * statement check passes and the subscription LiveData reports true; in that case a token read
 * from AssetsHelper is added. The reply goes out through the callback at once, or on the LiveData
 * path when the first value arrives.
 */
package com.oplus.pay.settings.web

import androidx.appcompat.app.AppCompatActivity
import com.heytap.webview.extension.jsapi.ApiArguments
import com.heytap.webview.extension.jsapi.ApiCallback
import com.heytap.webview.extension.jsapi.FragmentInterface
import com.heytap.webview.extension.jsapi.JsApi
import com.heytap.webview.extension.jsapi.JsApiHandler
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.biz.cta.PermissionStatementHelper
import com.oplus.pay.subscription.AssetsHelper
import androidx.lifecycle.Observer
import org.json.JSONObject

/**
 * 获取Token 的jsApi
 *
 */
@JsApi(method = "getToken", product = "pay")
class GetTokenExecutor : JsApiHandler {
    /**
     * Key for the login flag; every success reply carries it.
     */
    private val loginKey = "isLogin"
    private val logTag = "GetTokenExecutor"

    override fun handle(fragment: FragmentInterface?, arguments: ApiArguments?, callback: ApiCallback?) {
        PayLogUtil.logInfoWithTag(logTag, "GetTokenExecutor")
        // An AppCompatActivity is needed because it is the lifecycle owner passed to observe
        // below; any other activity, or a null fragment, gets error 5999.
        if (fragment?.activity is AppCompatActivity) {
            val json = JSONObject()
            if (PermissionStatementHelper.shouldShowStatement(fragment.activity!!)) {
                val subscribed = AssetsHelper.isSubscribed()
                subscribed.observe(fragment.activity as AppCompatActivity, object : Observer<Boolean?> {
                    override fun onChanged(isLogin: Boolean?) {
                    // The observer removes itself on the first value, so the reply is a single
                    // success call even if the LiveData changes later.
                    subscribed.removeObserver(this)
                    PayLogUtil.logInfoWithTag(logTag, "isLogin:$isLogin")
                    // A null value counts as not logged in.
                    if (isLogin == true) {
                        json.put(loginKey, true)
                        json.put("token", AssetsHelper.getAssetsValue(fragment.activity!!))
                        PayLogUtil.logInfoWithTag(logTag, "has token")
                    } else {
                        json.put(loginKey, false)
                    }
                    callback?.success(json)
                    }
                })
            } else {
                PayLogUtil.logInfoWithTag(logTag, "no cta permission")
                json.put(loginKey, false)
                callback?.success(json)
            }
        } else {
            PayLogUtil.logWarnWithTag(logTag, "5999 activity do not support livedata function")
            callback?.error(5999, "activity do not support livedata function")
        }
    }
}
