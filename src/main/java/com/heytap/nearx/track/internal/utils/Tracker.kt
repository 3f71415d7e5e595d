package com.heytap.nearx.track.internal.utils

import android.util.Log

/** The SDK's log: lines at or above the set level go to the log and to the app's listener. */
class Tracker(private val level: LogLevel) {
    /** Receives the SDK's log lines. */
    fun interface Listener {
        fun onLog(tag: String, msg: String)
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun log(at: LogLevel, tag: String, msg: String) {
        if (level == LogLevel.LEVEL_NONE || at.ordinal < level.ordinal) return
        Log.println(if (at >= LogLevel.LEVEL_ERROR) Log.ERROR else Log.DEBUG, tag, msg)
        listener?.onLog(tag, msg)
    }
}
