/*
 * Answers a JS API call with the device brand, model, Android release and default locale tag, plus
 * the calling activity's screen size in pixels, as ApiCallback success data.
 */
package com.heytap.webview.extension.jsapi.common.executor

import android.os.Build
import com.heytap.webview.extension.jsapi.ApiArguments
import com.heytap.webview.extension.jsapi.ApiCallback
import com.heytap.webview.extension.jsapi.FragmentInterface
import com.heytap.webview.extension.jsapi.JsApi
import com.heytap.webview.extension.jsapi.JsApiHandler
import java.util.Locale
import org.json.JSONObject

@JsApi(method = "device_info")
public class CommonDeviceInfoExecutor : JsApiHandler {
    override fun handle(fragment: FragmentInterface, apiArguments: ApiArguments, apiCallback: ApiCallback) {
        // The metrics come from the calling page's activity resources, so width and height follow
        // its current orientation, e.g. 1080 by 2400 when held upright.
        val metrics = fragment.activity.resources.displayMetrics
        apiCallback.success(
            JSONObject().put("brand", Build.BRAND).put("model", Build.MODEL)
                .put("os_version", Build.VERSION.RELEASE).put("language", Locale.getDefault().toLanguageTag())
                .put("screen_width", metrics.widthPixels).put("screen_height", metrics.heightPixels)
        )
    }
}
