/*
 * Handles the pay openZoomWindow JS call. After recording the request, it checks for a context, a
 * package name and zoom-window support. It then opens the package in a zoom window and binds the
 * request to ZoomWindowManager. Each failed check answers the callback with a negative code, and
 * -3 covers both unsupported systems and thrown exceptions.
 */
package pay.jsapi

import android.os.Build
import com.oplus.pay.opensdk.statistic.helper.StatisticLogger
import com.oplus.pay.opensdk.galvoza.manager.ZoomWindowManager
import com.oplus.pay.opensdk.galvoza.statistic.GalvoZaReporter
import com.oplus.web.container.comunication.jsapi.BaseJsApiExecutor
import com.heytap.webview.extension.jsapi.JsApi
import jsbridge.JsApiCallback
import jsbridge.JsApiParams
import jsbridge.JsApiRequest

@JsApi(method = "openZoomWindow", product = "pay")
class OpenZoomWindowExecutor : BaseJsApiExecutor() {
    private val logTag = "PayOpenZoomWindowExecute"
    override fun handleJsApi(
        request: JsApiRequest?,
        params: JsApiParams?,
        callback: JsApiCallback?
    ) {
        StatisticLogger.info("$logTag handleJsApi called")
        val context = request?.activity?.applicationContext
        val packageName = params?.getString("packageName")
        val callerPackageName = request?.activity?.packageName ?: ""
        val trackData = params?.toJson()?.optString("trackData", null)

        // This is reported before any check, so calls that fail afterwards are still counted.
        GalvoZaReporter.reportFloatWindowRequest(callerPackageName,trackData)

        if (context == null) {
            callback?.fail(-1, "context is null")
            return
        }

        if (packageName == null) {
            callback?.fail(-2, "packageName is null")
            return
        }

        // Unsupported systems also report a permission event before failing.
        if (!ZoomWindowManager.isZoomWindowSupported()) {
            GalvoZaReporter.reportFloatWindowPermission(callerPackageName, trackData)
            callback?.fail(-3, "must higher than OS11, current is ${Build.VERSION.SDK_INT}")
            return
        }

        try {
            // 1. 启动应用到全局小窗
            GalvoZaReporter.reportFloatWindowShow(callerPackageName, trackData)

            ZoomWindowManager.openZoomWindow(request?.activity, packageName)

            // The request is bound only after the window opens, and complete is sent only when
            // neither call throws.
            ZoomWindowManager.bindRequest(request)


            callback?.complete()
        } catch (e: Exception) {
            callback?.fail(-3, "Failed to open zoom window: ${e.message}")
        }
    }
}
