// Stand-in for the tracking SDK's deferred work (com.oplus.nearx.track.internal.common.content, not
// served): logging and bookkeeping run later, in order, on one background thread.
package com.oplus.nearx.track.internal.common.content

import java.util.concurrent.Executors

object DeferredLogRunner {
    private val worker = Executors.newSingleThreadExecutor { Thread(it, "track-deferred").apply { isDaemon = true } }

    @JvmStatic
    fun execute(task: () -> Unit) {
        worker.execute(task)
    }

    @JvmStatic
    fun post(task: () -> Unit) = execute(task)
}
