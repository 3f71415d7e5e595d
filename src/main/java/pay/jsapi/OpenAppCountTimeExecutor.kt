/*
 * Handles the pay openAppCountTime JS call. It checks for a package name and an activity, starts
 * time tracking for the target package, and then launches that package. Each early failure reports
 * a result code through GalvoZaReporter and fails the JS callback with its own negative code. A
 * successful launch does not answer the JS callback here. The page gets its result later, when
 * TimeTrackingManager invokes OpenAppResultCallback.onResult. Tracking starts before the launch,
 * so each path that fails after that point calls TimeTrackingManager.reset.
 */
package pay.jsapi

import android.app.Activity
import com.oplus.pay.opensdk.statistic.helper.StatisticLogger
import com.oplus.pay.opensdk.galvoza.statistic.ResultCode
import com.oplus.pay.opensdk.galvoza.statistic.GalvoZaReporter
import com.oplus.pay.opensdk.galvoza.util.TimeTrackingManager
import com.oplus.web.container.comunication.jsapi.BaseJsApiExecutor
import com.heytap.webview.extension.jsapi.JsApi
import jsbridge.JsApiCallback
import jsbridge.JsApiParams
import jsbridge.JsApiRequest
import org.json.JSONObject

/**
 * JSAPI executor for opening app and tracking time.
 */
@JsApi(method = "openAppCountTime", product = "pay")
class OpenAppCountTimeExecutor : BaseJsApiExecutor() {
    private val logTag = "PayOpenAppCountTimeExecute"

    override fun handleJsApi(
        request: JsApiRequest?,
        params: JsApiParams?,
        callback: JsApiCallback?
    ) {

        val callerPackageName = request?.activity?.packageName ?: ""
        // trackData is optional. When the key is absent this stays null and is passed as-is to
        // every report below.
        val statisticData = params?.toJson()?.optString("trackData", null)
        
        val packageName = params?.getString("packageName")
        val remainingTimeStr = params?.getString("remainingTime")

        if (packageName == null) {
            StatisticLogger.error("$logTag Package name is missing")
            GalvoZaReporter.reportResult(callerPackageName, ResultCode.CODE_00004.statusCode,statisticData)
            callback?.fail(-1, "Package name is missing")
            return
        }

        // A missing or non-numeric value falls back to 0; for example, "90" gives 90, while "abc"
        // or an absent key gives 0.
        val remainingTime = try {
            remainingTimeStr?.toIntOrNull() ?: 0
        } catch (e: Exception) {
            StatisticLogger.warn("$logTag Failed to parse remainingTime: $remainingTimeStr, using default 0")
            0
        }

        val activity = request?.activity
        if (activity == null) {
            StatisticLogger.error("$logTag Activity is null")
            GalvoZaReporter.reportResult(callerPackageName, ResultCode.CODE_00004.statusCode,statisticData)
            callback?.fail(-2, "Activity is null")
            return
        }

        // Reached only with a non-null package name and a non-null activity.
        openApp(activity, packageName, remainingTime, callback,callerPackageName,statisticData)
    }

    private fun openApp(
        activity: Activity,
        packageName: String,
        remainingTime: Int,
        callback: JsApiCallback?,
        callerPackageName:String,
        statisticData:String?
    ) {
        val application = activity.application
        if (application == null) {
            StatisticLogger.error("$logTag Failed to get Application instance")
            callback?.fail(-4, "Failed to get Application instance")
            return
        }

        try {
            // Start counting and listen for results
            val resultCallback = OpenAppResultCallback(callback)
            // Tracking is registered before startActivity is called. The reset calls below clear
            // it again when no app ends up being started.
            TimeTrackingManager.startTracking(application, packageName, remainingTime, resultCallback)

            // Open the app
            val pm = activity.applicationContext.packageManager
            // This is null when the package is not installed or has no launcher entry, which leads
            // to the -3 branch.
            val intent = pm.getLaunchIntentForPackage(packageName)
            if (intent != null) {
                GalvoZaReporter.reportNormalAppLaunchRequest(callerPackageName,statisticData)

                // The launch intent from getLaunchIntentForPackage already carries
                // FLAG_ACTIVITY_NEW_TASK, which a start from the application context requires.
                activity.applicationContext.startActivity(intent)
                StatisticLogger.info("$logTag App opened successfully, start tracking time")
                // Success is recorded only for statistics; the JS callback still waits for the
                // tracking result.
                GalvoZaReporter.reportResult(callerPackageName, "success",statisticData)

            } else {
                StatisticLogger.error("$logTag App not found for packageName: $packageName")
                GalvoZaReporter.reportResult(callerPackageName, ResultCode.CODE_00005.statusCode,statisticData)
                callback?.fail(-3, "App not found")
                // The app was not opened, so stop the tracking started above
                TimeTrackingManager.reset(application)
            }
        } catch (e: Exception) {
            StatisticLogger.error("$logTag Failed to open: ${e.message}")
            GalvoZaReporter.reportResult(callerPackageName, ResultCode.CODE_00005.statusCode,statisticData)
            callback?.fail(-5, "Failed to open: ${e.message}")
            // Any exception from starting tracking or launching ends up here, so the tracking
            // registered above is cleared as well.
            TimeTrackingManager.reset(application)
        }
    }

    /**
     * Callback handler for results from [TimeTrackingManager].
     * Returns the result to the H5 page.
     */
    private class OpenAppResultCallback(
        private val callback: JsApiCallback?
    ) : TimeTrackingManager.TrackingCallback {
        /**
         * Forwards the tracking result JSON unchanged as the success payload of the original JS
         * call.
         */
        override fun onResult(result: JSONObject) {
            callback?.success(result)
        }
    }
}
