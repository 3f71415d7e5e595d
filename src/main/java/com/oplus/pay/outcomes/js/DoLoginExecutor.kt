/*
 * Answers the "doLogin" web call by observing the assets summary from AssetsHelper for the calling
 * activity and turning its status into a reply. A SUCCESS emission sends success with the data as
 * "token". A null emission or an ERROR status sends error -1. When there is no usable activity,
 * the call fails at once with 5999.
 */
package com.oplus.pay.outcomes.js

import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import com.heytap.webview.extension.jsapi.JsApi
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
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
@JsApi(method = "doLogin", product = "pay")
class DoLoginExecutor : JsApiExecutor {
    private val TAG = "DoLoginExecutor"

    override fun execute(request: JsApiRequest?, params: JsApiParams?, callback: JsApiCallback?) {
        PayLogUtil.logInfoWithTag(TAG, "DoLoginExecutor")
        // The safe cast yields null for any activity that is not an AppCompatActivity, so such
        // callers take the 5999 branch; observe needs a lifecycle owner.
        val activity = request?.activity as? AppCompatActivity
        if (activity != null && !activity.isFinishing) {
            // The activity is the lifecycle owner of this subscription. Statuses other than
            // SUCCESS and ERROR send nothing, so the page waits for a later emission.
            AssetsHelper.getAssetsSummary(activity).observe(activity) { response ->
                if (Status.SUCCESS == response?.status){
                    val result = JSONObject()
                    result.put("success", true)
                    // Null data is sent as an empty token string rather than as JSON null.
                    result.put("token", response?.data ?: "")
                    PayLogUtil.logInfoWithTag(TAG, "DoLoginExecutor - login success")
                    callback?.success(result)
                }else if(null == response || Status.ERROR == response.status){
                    PayLogUtil.logInfoWithTag(TAG, "TokenObserver login FAILED - login cancelled or error")
                    callback?.error(-1, "login error")
                }
            }
        } else {
            PayLogUtil.logErrorWithTag(TAG, "OpenActivityExecutor - activity is null or finishing")
            callback?.error(5999, "activity is null or finishing")
        }
    }
}
