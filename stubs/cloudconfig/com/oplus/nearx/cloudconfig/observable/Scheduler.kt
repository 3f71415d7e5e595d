// Stand-in for the cloud-config SDK's background runner (com.oplus.nearx.cloudconfig.observable, not
// served): work posted here runs in order on one background thread.
package com.oplus.nearx.cloudconfig.observable

import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future

class Scheduler private constructor() {
    companion object {
        private val worker = Executors.newSingleThreadExecutor { Thread(it, "cloudconfig").apply { isDaemon = true } }

        private val background = Scheduler()

        @JvmStatic
        fun background(): Scheduler = background

        @JvmStatic
        fun <T> post(task: Callable<T>): Future<T> = worker.submit(task)
    }
}
