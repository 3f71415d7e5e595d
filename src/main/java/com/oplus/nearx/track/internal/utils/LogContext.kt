package com.oplus.nearx.track.internal.utils

import android.util.Log
import java.util.concurrent.Executors

/** The tracking SDK's log lines, tagged by component, at debug, info, warn and error level. */
class TrackLogger {
    fun d(tag: String, msg: String) = debug(tag, msg)

    fun debug(tag: String, msg: String, throwable: Throwable? = null) {
        Log.d(tag, msg, throwable)
    }

    fun log(tag: String, msg: String) = debug(tag, msg)

    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun warn(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    fun error(tag: String, msg: String, throwable: Throwable? = null) {
        Log.e(tag, msg, throwable)
    }
}

/** The SDK's logger and its one background worker for bookkeeping. */
object LogContext {
    private val logger = TrackLogger()
    private val worker = Executors.newSingleThreadExecutor { Thread(it, "track-log").apply { isDaemon = true } }

    @JvmStatic
    fun getLogger(): TrackLogger = logger

    @JvmStatic
    fun getStackTraceString(throwable: Throwable?): String = Log.getStackTraceString(throwable)

    @JvmStatic
    fun execute(task: () -> Unit) {
        worker.execute(task)
    }
}

fun getLogger(): TrackLogger = LogContext.getLogger()
