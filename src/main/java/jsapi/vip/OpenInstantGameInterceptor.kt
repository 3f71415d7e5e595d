/*
 * Reads packageName, remainingTime, url and trackData from the JS arguments, validates them, and
 * lets a subclass start the game through launchGame. Before launching,
 * PayFloatBallManager.checkFloatBall picks the mode. On success the request is attached and, once
 * the game launches, the float ball service is started. On an overlay-permission error the game is
 * launched anyway and TimeTrackingManager tracks remainingTime instead. Results from the float
 * ball manager and the time tracker reach the JS callback through two small forwarder classes,
 * while failures go out as negative codes via notifyError.
 */
package jsapi.vip

import android.app.Activity
import com.oplus.pay.opensdk.statistic.helper.StatisticLogger
import com.oplus.pay.opensdk.galvoza.manager.PayFloatBallManager
import com.oplus.pay.opensdk.galvoza.statistic.GalvoZaReporter
import com.oplus.pay.opensdk.galvoza.util.TimeTrackingManager
import com.oplus.pay.opensdk.web.util.LaunchCallback
import com.oplus.web.container.comunication.jsapi.AbstractJsApi
import jsbridge.JsApiCallback
import jsbridge.JsApiParams
import jsbridge.JsApiRequest

/**
 * Abstract base class for opening instant game
 */
abstract class OpenInstantGameInterceptor : AbstractJsApi("pay", "openInstantGame") {

    private val tag = "PayOpenInstantGameInterceptor"

    /**
     * Returns true on every path, including errors, so outcomes reach the page only through
     * callback, either as notifyError codes or as forwarded JSON results.
     */
    override fun handle(
        fragment: JsApiRequest,
        apiArguments: JsApiParams,
        callback: JsApiCallback
    ): Boolean {
        // Any Throwable raised synchronously while validating or starting the launch is logged and
        // reported as code -4, with the throwable's message or "Unknown error".
        try {
            val activity = fragment.activity
            if (activity == null) {
                notifyError(callback, -11, "activity is null")
                return true
            }

            val jsonObject = apiArguments.toJSONObject()
            // Passing null as the fallback yields null for absent keys, so the isNullOrEmpty
            // checks below catch both missing and empty values; trackData may stay null and is
            // passed on as is.
            val packageName = jsonObject.optString("packageName", null)
            val remainingTime = jsonObject.optString("remainingTime", null)
            val url = jsonObject.optString("url", null)
            val trackData = jsonObject.optString("trackData", null)

            // 检查必要参数
            if (packageName.isNullOrEmpty() || remainingTime.isNullOrEmpty()) {
                notifyError(callback, -2, "packageName or remainingTime is null")
                return true
            }

            // This check runs after the packageName and remainingTime check, so a request missing
            // both remainingTime and url reports -2, not -3.
            if (url.isNullOrEmpty()) {
                notifyError(callback, -3, "url is required for instant game")
                return true
            }

            // 启动游戏
            launchInstantGame(activity, fragment, packageName, remainingTime, url, trackData, callback)
        } catch (th: Throwable) {
            StatisticLogger.error("$tag intercept error: ${th.message}")
            notifyError(callback, -4, th.message ?: "Unknown error")
        }
        return true
    }

    /**
     * Launch instant game with float ball
     */
    private fun launchInstantGame(
        activity: Activity,
        request: JsApiRequest,
        packageName: String,
        remainingTime: String,
        url: String,
        trackData: String?,
        callback: JsApiCallback
    ) {
        // This is the host app's own package, used only for reporting; it differs from the game
        // packageName sent by the page.
        val appPackageName = activity.packageName

        // 上报曝光
        GalvoZaReporter.reportFloatBallRequest(appPackageName, trackData)

        // 检查是否可以显示 floatBall
        val floatBallResult = PayFloatBallManager.checkFloatBall(
            activity,
            packageName,
            remainingTime,
            trackData,
            FloatBallResultForwarder(callback)
        )

        // Only Success launches with the float ball. An Error launches only if its message names
        // the overlay permission. Any other result type reports -6 without launching.
        when (floatBallResult) {
            // 可以显示 floatBall，启动游戏
            is PayFloatBallManager.FloatBallResult.Success -> {
                // The request is attached only on this path; the permission-fallback path never
                // calls attachFragment.
                PayFloatBallManager.attachFragment(request)

                // 启动游戏（子类实现不同的启动逻辑）
                launchGame(
                    activity = activity,
                    url = url,
                    callback = object : LaunchCallback {
                        override fun onSuccess() {
                            StatisticLogger.info("$tag Instant game launched successfully")

                            // 游戏启动成功后，启动 float ball
                            val context = activity.applicationContext
                            // Started only after the game reports a successful launch, and with
                            // the application context rather than the activity.
                            val rst = PayFloatBallManager.startFloatBallService(
                                context,
                                packageName,
                                remainingTime
                            )

                            when (rst) {
                                is PayFloatBallManager.FloatBallResult.Success -> {
                                    // Float ball service 启动成功
                                    GalvoZaReporter.reportFloatBallShow(appPackageName, trackData)
                                }

                                is PayFloatBallManager.FloatBallResult.Error -> {
                                    // The game is already running here, so the error is reported
                                    // as -5 but nothing is reset; the else branch below only logs
                                    // and sends nothing to callback.
                                    StatisticLogger.error("$tag Failed to start float ball service: ${rst.message}")
                                    // 启动 float ball service 失败，但游戏已启动，不重置计时器
                                    notifyError(callback, -5, rst.message)
                                }

                                else -> {
                                    StatisticLogger.error("$tag Unknown result when starting float ball service")
                                }
                            }
                        }

                        // The launcher's own code and message are passed to the page unchanged.
                        override fun onFailure(code: Int, message: String) {
                            StatisticLogger.error("$tag Instant game launch failed: code=$code, message=$message")
                            // 游戏启动失败，直接回调错误，不重置计时器
                            notifyError(callback, code, message)
                        }
                    }
                )
            }

            // 没有 SYSTEM_ALERT_WINDOW 权限，使用普通计时
            is PayFloatBallManager.FloatBallResult.Error -> {
                // The permission case is recognised only by substrings of the error message, so a
                // differently worded message falls through to the -5 branch.
                if (floatBallResult.message.contains("Do not have SYSTEM_ALERT_WINDOW permission")
                    || floatBallResult.message.contains("checkFloatBallPermission")) {
                    // 没有权限，直接启动游戏，并使用普通计时
                    launchGame(
                        activity = activity,
                        url = url,
                        callback = object : LaunchCallback {
                            override fun onSuccess() {
                                StatisticLogger.info("$tag Instant game launched successfully (no float ball permission)")

                                // 使用普通计时，不显示 floatBall
                                startTiming(activity, packageName, remainingTime, callback)
                            }

                            // Unlike the float ball path, a failed launch here also resets
                            // TimeTrackingManager, if the activity still has an application.
                            override fun onFailure(code: Int, message: String) {
                                StatisticLogger.error("$tag Instant game launch failed: code=$code, message=$message")
                                notifyError(callback, code, message)
                                // 关闭之前的计时
                                activity.application?.let { app ->
                                    TimeTrackingManager.reset(app)
                                }
                            }
                        }
                    )
                } else {
                    // 检查权限失败（其他情况）
                    notifyError(callback, -5, floatBallResult.message)
                }
            }
            else -> {
                notifyError(callback, -6, "Unknown reason")
            }
        }
    }

    /**
     * Start timing without showing float ball
     */
    private fun startTiming(
        activity: Activity,
        packageName: String,
        remainingTime: String,
        callback: JsApiCallback
    ) {
        // A non-numeric or out-of-range remainingTime becomes 0; for example "90" gives 90 seconds
        // but "90s" gives 0.
        val timeInSeconds = remainingTime.toIntOrNull() ?: 0
        val application = activity.application

        // This failure is reported with callback.onError and code -7 directly, rather than through
        // notifyError.
        if (application == null) {
            StatisticLogger.error("$tag Failed to get Application instance for timing")
            callback.onError(-7, "Failed to get Application instance")
            return
        }

        // 使用 TimeTrackingManager 进行计时，不显示 floatBall
        TimeTrackingManager.startTracking(
            application,
            packageName,
            timeInSeconds,
            TimingResultForwarder(callback)
        )

        StatisticLogger.info("$tag start timing without float ball, remainingTime=$timeInSeconds")
    }

    /**
     * Launch the actual game (implemented by subclasses)
     *
     * @param activity Current activity
     * @param url Game URL
     * @param callback Callback for launch result
     */
    abstract fun launchGame(activity: Activity, url: String, callback: LaunchCallback)

    /**
     * Forwarder for float ball result callback
     */
    private class FloatBallResultForwarder(private val callback: JsApiCallback) :
        PayFloatBallManager.FloatBallCallback {
        // checkFloatBall receives this forwarder, so the manager's JSON results reach the page's
        // callback unchanged.
        override fun onFloatBallResult(result: org.json.JSONObject) {
            callback.onResult(result)
        }
    }

    /**
     * Forwarder for timing result callback
     */
    private class TimingResultForwarder(private val callback: JsApiCallback) :
        TimeTrackingManager.TrackingCallback {
        /**
         * Passes TimeTrackingManager.startTracking results to the page's callback unchanged, in
         * the same way.
         */
        override fun onResult(result: org.json.JSONObject) {
            callback.onResult(result)
        }
    }
}
