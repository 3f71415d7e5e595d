/*
 * Runs the given work on the main thread's looper, after an optional delay in milliseconds.
 */
package com.heytap.fennevex.theme

import android.os.Handler
import android.os.Looper

internal object MainHandler {

    private val handler = Handler(Looper.getMainLooper())

    fun post(delay: Long = 0L, work: () -> Unit) {
        handler.postDelayed(WorkRunnable(work), delay)
    }

}
