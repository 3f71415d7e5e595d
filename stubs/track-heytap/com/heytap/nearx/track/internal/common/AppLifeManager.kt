// Stand-in for the tracking SDK's app life watcher (com.heytap.nearx.track.internal.common, not
// served): counts started activities and tells the callbacks when the app enters or leaves the
// foreground.
package com.heytap.nearx.track.internal.common

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

class AppLifeManager private constructor() : Application.ActivityLifecycleCallbacks {
    private val callbacks = CopyOnWriteArrayList<AppLifeCallback>()
    private var started = 0
    private var registered = false

    /** Whether an activity of the app is started. */
    val isForeground: Boolean
        get() = started > 0

    fun addCallback(callback: AppLifeCallback) {
        callbacks.addIfAbsent(callback)
    }

    @Synchronized
    fun register(application: Application) {
        if (!registered) {
            registered = true
            application.registerActivityLifecycleCallbacks(this)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        if (started++ == 0) callbacks.forEach { it.onAppLifeChanged() }
    }

    override fun onActivityStopped(activity: Activity) {
        if (started > 0 && --started == 0) callbacks.forEach { it.onAppLifeChanged() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit

    companion object {
        private val INSTANCE = AppLifeManager()

        @JvmStatic
        fun getInstance(): AppLifeManager = INSTANCE
    }
}
