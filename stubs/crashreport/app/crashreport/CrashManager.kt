package app.crashreport

import android.content.Context

/**
 * Stand-in for the crash-report SDK's entry point that SdkInitProvider starts. The SDK (native and
 * ANR capture, its own upload) can't be had; crashes are still caught and uploaded by
 * app.crash.CrashHandler. init keeps the application context so that a second init is a no-op.
 */
object CrashManager {

    @Volatile
    var appContext: Context? = null
        private set

    fun init(context: Context) {
        if (appContext == null) {
            appContext = context.applicationContext ?: context
        }
    }
}
