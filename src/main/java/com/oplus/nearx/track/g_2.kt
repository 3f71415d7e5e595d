package com.oplus.nearx.track

import android.content.Context
import android.util.Log

/**
 * Crash collector of one app id: a crash that a registered module's filter claims is recorded as
 * a "crash" event of that app (with the module's version), then handed to the previous handler.
 */
class g_2 private constructor(private val appId: Long) : Thread.UncaughtExceptionHandler {
    private val filters = ArrayList<b_2>()
    private var previous: Thread.UncaughtExceptionHandler? = null

    /** Registers a module's crash filter. */
    fun c(filter: b_2) {
        synchronized(filters) { filters.add(filter) }
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        val claimed = synchronized(filters) { filters.firstOrNull { runCatching { it.b(thread, throwable) }.getOrDefault(false) } }
        if (claimed != null) {
            TrackApi.i(appId).H(
                "crash", "module_crash",
                mapOf(
                    "moduleVersion" to claimed.c(),
                    "thread" to thread.name,
                    "stack" to Log.getStackTraceString(throwable)
                )
            )
        }
        previous?.uncaughtException(thread, throwable)
    }

    companion object {
        private val collectors = HashMap<Long, g_2>()

        @JvmStatic
        fun a(context: Context, appId: Long): g_2 = synchronized(collectors) {
            collectors.getOrPut(appId) {
                g_2(appId).also {
                    it.previous = Thread.getDefaultUncaughtExceptionHandler()
                    Thread.setDefaultUncaughtExceptionHandler(it)
                }
            }
        }
    }
}
