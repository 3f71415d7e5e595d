package com.oplus.pay.outcomes.js

import androidx.annotation.Keep
import bs.JsApi
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.web.container.comunication.jsapi.CaptchaRouter
import com.oplus.web.container.safe.model.HostSecurity
import com.oplus.web.container.safe.model.HostSecurityLevel
import ns.JsApiCallback
import ns.JsApiParams
import ns.JsApiRequest
import org.json.JSONObject

@Keep
@HostSecurity(level = HostSecurityLevel.HIGH)
@JsApi(method = "getOpenId", product = "pay")
class GetOpenIdExecutor : CaptchaRouter {
    private val TAG = "GetOpenIdExecutor"

    override fun execute(request: JsApiRequest?, params: JsApiParams?, callback: JsApiCallback?) {
        PayLogUtil.logInfoWithTag(TAG, "GetOpenIdExecutor")
        val activity = request?.activity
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
