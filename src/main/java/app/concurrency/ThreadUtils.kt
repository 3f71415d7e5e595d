/*
 * Sends work either to the main thread or to one shared cached thread pool, creating the
 * main-thread handler and the pool on first use. Both are created with double-checked locking on a
 * single lock object. runOnMainThread runs inline when already on the main looper and posts
 * otherwise. The delayed variant always posts.
 */
package app.concurrency

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ThreadUtils {
    @Volatile private var mainHandler: Handler? = null
    @Volatile private var backgroundExecutor: ExecutorService? = null

    private val lock = Any()

    private fun ensureMainHandler() {
        if (mainHandler == null) {
            synchronized(lock) {
                if (mainHandler == null) mainHandler = Handler(Looper.getMainLooper())
            }
        }
    }

    private fun ensureBackgroundExecutor() {
        if (backgroundExecutor == null) {
            synchronized(lock) {
                if (backgroundExecutor == null) backgroundExecutor =
                    Executors.newCachedThreadPool()
            }
        }
    }

    fun isMainThread(): Boolean {
        return Looper.myLooper() == Looper.getMainLooper()
    }

    /**
     * Removes nothing until a post has created the handler; before that, this call does nothing.
     */
    fun removeFromMainThread(runnable: Runnable) {
        mainHandler?.removeCallbacks(runnable)
    }

    fun runOnMainThread(runnable: Runnable) {
        if (isMainThread()) {
            runnable.run()
        } else {
            ensureMainHandler()
            mainHandler!!.post(runnable)
        }
    }

    fun postToMainThreadDelayed(runnable: Runnable, delayMillis: Long) {
        ensureMainHandler()
        mainHandler!!.postDelayed(runnable, delayMillis)
    }

    fun runInBackground(runnable: Runnable?) {
        ensureBackgroundExecutor()
        backgroundExecutor!!.execute(runnable)
    }
}
