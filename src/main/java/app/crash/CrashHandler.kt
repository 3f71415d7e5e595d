/*
 * Acts as the process-wide default uncaught exception handler. For each uncaught throwable it
 * writes the stack trace to a string and uploads it as crash arguments on the network executor. It
 * then hands the same exception to whichever handler was installed before register was called.
 */
package app.crash

import app.concurrency.AppExecutors
import com.oplus.pay.basic.PayLogUtil
import com.platform.usercenter.trace.rumtime.AutoTrace
import java.io.PrintWriter
import java.io.StringWriter

object CrashHandler : Thread.UncaughtExceptionHandler {

    private var previousHandler: Thread.UncaughtExceptionHandler? = null

    private fun uploadCrash(ex: Throwable) {
        val stringWriter = StringWriter()
        val printWriter = PrintWriter(stringWriter)
        ex.printStackTrace(printWriter)
        printWriter.close()
        val stackTrace = stringWriter.toString()
        AutoTrace.get().upload(CrashArguments.buildArguments(stackTrace))
    }

    fun register() {
        val current = Thread.getDefaultUncaughtExceptionHandler()
        // Skipping when this object is already installed keeps a second register call from setting
        // previousHandler to itself, which would make uncaughtException call itself without end.
        if (current !== this@CrashHandler) previousHandler = current
        Thread.setDefaultUncaughtExceptionHandler(this@CrashHandler)
    }

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        PayLogUtil.setVerbose(true)
        AppExecutors.instance.networkExecutor.execute {
            uploadCrash(ex)
        }
        // The upload is only queued above, so this call does not wait for it to finish.
        previousHandler?.uncaughtException(thread, ex)
    }
}
