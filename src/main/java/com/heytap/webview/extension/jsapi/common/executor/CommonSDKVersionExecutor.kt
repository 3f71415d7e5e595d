/*
 * Answers a JS API call with the device's Android API level as {"sdk_version": n}, e.g. 33 on
 * Android 13, which ApiCallback wraps as code 0 with msg "success".
 */
package com.heytap.webview.extension.jsapi.common.executor

import android.os.Build
import com.heytap.webview.extension.jsapi.ApiArguments
import com.heytap.webview.extension.jsapi.ApiCallback
import com.heytap.webview.extension.jsapi.FragmentInterface
import com.heytap.webview.extension.jsapi.JsApi
import com.heytap.webview.extension.jsapi.JsApiHandler
import org.json.JSONObject

@JsApi(method = "sdk_version")
public class CommonSDKVersionExecutor : JsApiHandler {
    override fun handle(fragment: FragmentInterface, apiArguments: ApiArguments, apiCallback: ApiCallback) {
        apiCallback.success(JSONObject().put("sdk_version", Build.VERSION.SDK_INT))
    }
}
