/*
 * Builds the JSON object of device headers: the device build name, a GUID and the brand.
 */
package com.oplus.pay.web.interceptors

import android.content.Context
import android.os.Build
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import interceptor.BaseDeviceHeaderInterceptor
import org.json.JSONException
import org.json.JSONObject

/**
 * Custom Device header.
 */
class DeviceHeaderInterceptor : BaseDeviceHeaderInterceptor() {
    @Throws(JSONException::class)
    override fun buildDeviceHeaders(context: Context?, extra: String?): JSONObject {
        val json = JSONObject()
        json.put("X-Device", Build.DEVICE)
        json.put(
            "guid",
            DeviceInfoHelper.getGuid()
        )
        // With a null context the value is null, and JSONObject.put removes the key for a null
        // value, so brand is then absent.
        json.put(
            "brand",
            if (context == null) null else DeviceInfoHelper.getBrand(
                context
            )
        )
        return json
    }
}
