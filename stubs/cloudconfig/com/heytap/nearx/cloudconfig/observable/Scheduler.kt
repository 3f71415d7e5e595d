// Stand-in for the cloud-config SDK's schedulers (com.heytap.nearx.cloudconfig.observable, not
// served): where an Observable hands its value to subscribers. [e] gives the background scheduler.
package com.heytap.nearx.cloudconfig.observable

import java.util.concurrent.Executor
import java.util.concurrent.Executors

class Scheduler(private val executor: Executor) {
    fun execute(task: Runnable) = executor.execute(task)

    object e {
        private val io = Scheduler(Executors.newSingleThreadExecutor { Thread(it, "cloudconfig-io").apply { isDaemon = true } })

        /** The background scheduler. */
        fun b(): Scheduler = io
    }
}
