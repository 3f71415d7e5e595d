/*
 * Hands Runnables to a Handler on the main looper, created on first use; runOnUiThread runs them
 * inline when already on the main thread.
 */
package threading

import android.os.Handler
import android.os.Looper

/**
 * Runs work on the main thread.
 */
object ThreadHelper {
    private val main by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun post(task: Runnable) {
        main.post(task)
    }

    @JvmStatic
    fun runOnUiThread(task: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) task.run() else main.post(task)
    }
}
