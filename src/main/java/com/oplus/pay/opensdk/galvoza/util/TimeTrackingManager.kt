/*
 * Measures how long passes before an activity of this application is next resumed, then reports it
 * once. startTracking stores a single task with its start time and registers one
 * ActivityLifecycleCallbacks. The next onActivityResumed of any activity computes elapsed and
 * remaining seconds, clears the task, unregisters the listener and calls the task's callback.
 * reset drops the task and the listener without calling back. A second startTracking before a
 * resume replaces the earlier task, and that task's callback never fires.
 */
package com.oplus.pay.opensdk.galvoza.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.oplus.pay.opensdk.statistic.helper.StatisticLogger
import org.json.JSONObject

object TimeTrackingManager {

    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    /**
     * remainingTime is in seconds, the same unit as the duration computed on resume. With a null
     * callback the result is only logged.
     */
    private data class TimeTrackingTask(
        val packageName: String,
        val startTime: Long,
        val callback: TrackingCallback?,
        val remainingTime: Int,
    )

    interface TrackingCallback {
        fun onResult(result: JSONObject)
    }

    /**
     * At most one task is tracked; null means nothing is pending, and onActivityResumed then
     * returns at once.
     */
    @Volatile
    private var currentTask: TimeTrackingTask? = null

    @Volatile
    private var lifecycleCallbacks: Application.ActivityLifecycleCallbacks? = null

    /**
     * Keeps repeated startTracking calls from registering a second listener before a resume
     * removes the first.
     */
    @Volatile
    private var registered = false

    /**
     * The task is cleared before unregistering, so a resume that arrives in between finds nothing
     * and returns.
     */
    fun reset(application: Application) {
        val patchResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(application), this, changeQuickRedirect, false, 7066, arrayOf<Class<*>>(Application::class.java), Void.TYPE)
        if (patchResult.isSupported) {
            return
        }
        currentTask = null
        unregisterCallbacks(application)
    }

    /**
     * Takes the Application so the listener sees every activity. packageName is only stored and
     * reported and is never compared with the resumed activity.
     */
    fun startTracking(application: Application, packageName: String, remainingTime: Int, callback: TrackingCallback?) {
        val patchResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(application, packageName, remainingTime, callback), this, changeQuickRedirect, false, 7065, arrayOf<Class<*>>(Application::class.java, String::class.java, Int::class.javaPrimitiveType!!, TrackingCallback::class.java), Void.TYPE)
        if (patchResult.isSupported) {
            return
        }
        currentTask = TimeTrackingTask(
            packageName = packageName,
            startTime = System.currentTimeMillis(),
            callback = callback,
            remainingTime = remainingTime
        )
        registerCallbacks(application)
        StatisticLogger.log("TimeTrackingManager start tracking package=$packageName remaining=$remainingTime")
    }

    private fun registerCallbacks(application: Application) {
        val patchResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(application), this, changeQuickRedirect, false, 7067, arrayOf<Class<*>>(Application::class.java), Void.TYPE)
        if (patchResult.isSupported) {
            return
        }
        // A repeated call keeps the existing listener; only currentTask changes.
        if (registered) {
            return
        }
        val callbackImpl = TrackingLifecycleCallbacks(application)
        lifecycleCallbacks = callbackImpl
        application.registerActivityLifecycleCallbacks(callbackImpl)
        registered = true
        StatisticLogger.log("TimeTrackingManager lifecycle callbacks registered")
    }

    private fun unregisterCallbacks(application: Application) {
        val patchResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(application), this, changeQuickRedirect, false, 7068, arrayOf<Class<*>>(Application::class.java), Void.TYPE)
        if (patchResult.isSupported) {
            return
        }
        // Does nothing when no listener is registered, so reset is harmless with nothing pending.
        lifecycleCallbacks?.let {
            application.unregisterActivityLifecycleCallbacks(it)
            lifecycleCallbacks = null
            registered = false
            StatisticLogger.log("TimeTrackingManager lifecycle callbacks unregistered")
        }
    }

    private class TrackingLifecycleCallbacks(
        private val application: Application,
    ) : Application.ActivityLifecycleCallbacks {

        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }

        /**
         * Apart from resume, these lifecycle events do nothing beyond the patch hook.
         */
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            com.meituan.robust.PatchProxy.proxy(arrayOf<Any?>(activity, savedInstanceState), this, changeQuickRedirect, false, 7076, arrayOf(Activity::class.java, Bundle::class.java), Void.TYPE)
        }

        override fun onActivityStarted(activity: Activity) {
            com.meituan.robust.PatchProxy.proxy(arrayOf<Any>(activity), this, changeQuickRedirect, false, 7077, arrayOf(Activity::class.java), Void.TYPE)
        }

        override fun onActivityResumed(activity: Activity) {
            val patchResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(activity), this, changeQuickRedirect, false, 7075, arrayOf<Class<*>>(Activity::class.java), Void.TYPE)
            if (patchResult.isSupported) {
                return
            }
            val task = currentTask ?: return
            val endTime = System.currentTimeMillis()
            // Whole seconds by integer division, floored at 0 if the clock moved back. For
            // example, a start at 10_000 ms and a resume at 75_500 ms give 65 s.
            val durationSeconds = ((endTime - task.startTime) / 1_000L).coerceAtLeast(0)
            // Also floored at 0: after the 65 s above, remainingTime 120 leaves 55, and
            // remainingTime 60 leaves 0.
            val remaining = (task.remainingTime - durationSeconds).coerceAtLeast(0)

            // duration and timeLeft are Long values in seconds.
            val resultJson = JSONObject().apply {
                put("duration", durationSeconds)
                put("packageName", task.packageName)
                put("timeLeft", remaining)
            }
            // The callback runs after the task is cleared and the listener removed, so a
            // startTracking call made inside onResult keeps its new task and listener.
            currentTask = null
            unregisterCallbacks(application)
            task.callback?.onResult(resultJson)
            StatisticLogger.log("TimeTrackingManager resume, duration=${durationSeconds}s, timeLeft=${remaining}s")
        }

        override fun onActivityPaused(activity: Activity) {
            com.meituan.robust.PatchProxy.proxy(arrayOf<Any>(activity), this, changeQuickRedirect, false, 7078, arrayOf(Activity::class.java), Void.TYPE)
        }

        override fun onActivityStopped(activity: Activity) {
            com.meituan.robust.PatchProxy.proxy(arrayOf<Any>(activity), this, changeQuickRedirect, false, 7079, arrayOf(Activity::class.java), Void.TYPE)
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            com.meituan.robust.PatchProxy.proxy(arrayOf<Any>(activity, outState), this, changeQuickRedirect, false, 7080, arrayOf(Activity::class.java, Bundle::class.java), Void.TYPE)
        }

        override fun onActivityDestroyed(activity: Activity) {
            com.meituan.robust.PatchProxy.proxy(arrayOf<Any>(activity), this, changeQuickRedirect, false, 7081, arrayOf(Activity::class.java), Void.TYPE)
        }
    }
}
