/*
 * Provides one shared set of executors: a single thread for disk work, three threads for network
 * work, one thread per available processor for CPU work, and a main-thread executor, reached only
 * through the companion's instance.
 */
package app.concurrency

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Global executor pools for the whole application.
 */
class AppExecutors private constructor(
    val diskExecutor: Executor = Executors.newSingleThreadExecutor(),
    val networkExecutor: Executor = Executors.newFixedThreadPool(3),
    val cpuExecutor: Executor = Executors.newFixedThreadPool(
        Runtime.getRuntime().availableProcessors()
    ),
    val mainExecutor: Executor = MainThreadExecutor()
) {
    private class MainThreadExecutor : Executor {
        private val handler = Handler(Looper.getMainLooper())
        /**
         * Always posts, even when called on the main thread, so the command queues on the main
         * looper instead of running inline.
         */
        override fun execute(command: Runnable) {
            handler.post(command)
        }
    }

    private object InstanceHolder {
        val appExecutors = AppExecutors()
    }

    companion object {
        @JvmField
        val instance: AppExecutors = InstanceHolder.appExecutors
    }
}
