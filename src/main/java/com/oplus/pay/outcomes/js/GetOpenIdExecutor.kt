/*
 * Answers the "getOpenId" web call at once with a JSON object that holds the device guid and ouid
 * from DeviceInfoHelper. It returns error 5999 when the request has no activity or the activity is
 * finishing.
 */
package com.oplus.pay.outcomes.js

import androidx.annotation.Keep
import com.heytap.webview.extension.jsapi.JsApi
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.web.container.comunication.jsapi.JsApiExecutor
import com.oplus.web.container.safe.model.HostSecurity
import com.oplus.web.container.safe.model.HostSecurityLevel
import jsbridge.JsApiCallback
import jsbridge.JsApiParams
import jsbridge.JsApiRequest
import org.json.JSONObject

@Keep
@HostSecurity(level = HostSecurityLevel.HIGH)
@JsApi(method = "getOpenId", product = "pay")
class GetOpenIdExecutor : JsApiExecutor {
    private val TAG = "GetOpenIdExecutor"

    override fun execute(request: JsApiRequest?, params: JsApiParams?, callback: JsApiCallback?) {
        PayLogUtil.logInfoWithTag(TAG, "GetOpenIdExecutor")
        val activity = request?.activity
        // The activity is only checked for presence and state, so any activity type is accepted.
        // The returned values come from DeviceInfoHelper, not from the activity.
        if (activity != null && !activity.isFinishing) {
            val resp = JSONObject()
            resp.put("guid", DeviceInfoHelper.getGuid())
            resp.put("ouid",DeviceInfoHelper.getOuid())
            callback?.success(resp)
        } else {
            PayLogUtil.logErrorWithTag(TAG, "OpenActivityExecutor - activity is null or finishing")
            callback?.error(5999, "activity is null or finishing")
        }
    }
}
