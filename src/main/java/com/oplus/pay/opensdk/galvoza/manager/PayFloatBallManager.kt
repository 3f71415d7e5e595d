/*
 * The object keeps one callback, one request and one overlay view at a time, and they are shared
 * across calls. checkFloatBall only checks the overlay permission and stores the callback.
 * startFloatBallService then adds a text overlay showing the remaining time and starts tracking.
 * When tracking reports, the overlay is removed, the stored state is cleared and the result goes
 * to the stored callback. So checkFloatBall must come first for the result to reach anyone.
 */
package com.oplus.pay.opensdk.galvoza.manager

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.PixelFormat
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.oplus.pay.opensdk.galvoza.util.TimeTrackingManager
import jsbridge.JsApiRequest
import org.json.JSONObject

/**
 * The float ball shown over an instant game: a small overlay with the play time left. It needs the
 * draw-over-other-apps permission; the time away is measured by TimeTrackingManager, and its result
 * goes to the page that asked (the callback given at the check) once the user comes back.
 */
object PayFloatBallManager {

    sealed class FloatBallResult {
        object Success : FloatBallResult()
        class Error(val message: String) : FloatBallResult()
    }

    interface FloatBallCallback {
        fun onFloatBallResult(result: JSONObject)
    }

    private var callback: FloatBallCallback? = null
    private var request: JsApiRequest? = null
    private var ball: View? = null

    fun checkFloatBall(
        activity: Activity,
        packageName: String,
        remainingTime: String,
        trackData: String?,
        callback: FloatBallCallback
    ): FloatBallResult {
        if (!Settings.canDrawOverlays(activity)) {
            return FloatBallResult.Error("Do not have SYSTEM_ALERT_WINDOW permission")
        }
        // A later check replaces the callback, so only the latest caller gets the result.
        this.callback = callback
        return FloatBallResult.Success
    }

    /** The page that the ball's result is for. */
    fun attachFragment(request: JsApiRequest) {
        this.request = request
    }

    fun startFloatBallService(context: Context, packageName: String, remainingTime: String): FloatBallResult {
        val application = context.applicationContext as? Application
            ?: return FloatBallResult.Error("no application")
        // Text that is not a number counts as 0 seconds; 125 is shown as "2:05" and 0 as "0:00".
        val seconds = remainingTime.toIntOrNull() ?: 0
        val windowManager = application.getSystemService(WindowManager::class.java)
        val view = TextView(application).apply { text = "%d:%02d".format(seconds / 60, seconds % 60) }
        try {
            windowManager.addView(
                view, WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
                )
            )
        } catch (e: RuntimeException) {
            // On failure, any earlier ball and the stored callback are left as they were.
            return FloatBallResult.Error("checkFloatBallPermission: ${e.message}")
        }
        // The earlier ball is removed only after the new one has been added, so at most one stays
        // on screen afterwards.
        ball?.let { windowManager.removeView(it) }
        ball = view
        TimeTrackingManager.startTracking(application, packageName, seconds, object : TimeTrackingManager.TrackingCallback {
            override fun onResult(result: JSONObject) {
                ball?.let { windowManager.removeView(it) }
                ball = null
                // The callback is read and cleared before it is called, so a second report from
                // tracking reaches no one.
                val target = callback
                callback = null
                request = null
                target?.onFloatBallResult(result)
            }
        })
        return FloatBallResult.Success
    }
}
