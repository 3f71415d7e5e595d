/*
 * Answers the "getToken" web call with an "isLogin" flag and, when logged in, a "token" value. It
 * first asks PermissionStatementHelper.shouldShowStatement. If that returns true, it observes
 * AssetsHelper.isSubscribed on the activity and reads the token through
 * AssetsHelper.getAssetsValue. Otherwise it replies isLogin false without observing. Callers whose
 * activity is not an AppCompatActivity get error 5999.
 */
package com.oplus.pay.outcomes.js

import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import com.heytap.webview.extension.jsapi.JsApi
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.biz.cta.PermissionStatementHelper
import com.oplus.pay.subscription.AssetsHelper
import com.oplus.web.container.comunication.jsapi.JsApiExecutor
import com.oplus.web.container.safe.model.HostSecurity
import com.oplus.web.container.safe.model.HostSecurityLevel
import jsbridge.JsApiCallback
import jsbridge.JsApiParams
import jsbridge.JsApiRequest
import org.json.JSONObject

@Keep
@HostSecurity(level = HostSecurityLevel.HIGH)
@JsApi(method = "getToken", product = "pay")
class GetTokenExecutor : JsApiExecutor {
    private val TAG = "GetTokenExecutor"
    private val IS_LOGIN = "isLogin"

    override fun execute(request: JsApiRequest?, params: JsApiParams?, callback: JsApiCallback?) {
        PayLogUtil.logInfoWithTag(TAG, "GetTokenExecutor")
        val activity = request?.activity
        // Only the type is checked, because observe needs a lifecycle owner; a finishing activity
        // is not rejected here.
        if (activity is AppCompatActivity) {
            // This one JSONObject is filled inside the observer, so each emission writes its keys
            // into it before the reply is sent.
            val resp = JSONObject()
            if (PermissionStatementHelper.shouldShowStatement(activity)){
                AssetsHelper.isSubscribed().observe(activity) { isLogin: Boolean? ->
                    PayLogUtil.logInfoWithTag(TAG, "isLogin:" + isLogin)
                    // A null emission counts as not logged in, the same as false, and no token key
                    // is added.
                    if (isLogin == true){
                        resp.put(IS_LOGIN, true)
                        resp.put("token", AssetsHelper.getAssetsValue(activity))
                        PayLogUtil.logInfoWithTag(TAG, "has token")
                    }else{
                        resp.put(IS_LOGIN, false)
                    }
                    callback?.success(resp)
                }
            }else{
                PayLogUtil.logInfoWithTag(TAG, "no cta permission")
                resp.put(IS_LOGIN, false)
                callback?.success(resp)
            }
        } else {
            PayLogUtil.logWarnWithTag(TAG, "5999 activity do not support livedata function")
            callback?.error(5999, "activity do not support livedata function")
        }
    }
}
