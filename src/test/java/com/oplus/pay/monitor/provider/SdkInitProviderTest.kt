/*
 * Checks that app start installed app.crash.CrashHandler as the default uncaught-exception
 * handler. Calling it directly must record an AutoTrace "event_id_app_crash" whose msg begins with
 * the exception's toString(). The message carries hashCode() so the test matches only its own
 * crash among events already recorded. The event is polled for up to 5 seconds in 20 ms steps.
 */
package com.oplus.pay.monitor.provider

import com.oplus.pay.test.PayTestRunner
import com.platform.usercenter.trace.rumtime.AutoTrace
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The crash monitor: the app's start (SdkInitProvider) installs the crash handler, which reports an uncaught crash with its stack. */
@RunWith(PayTestRunner::class)
class SdkInitProviderTest {

    @Test
    fun uncaughtCrashIsReportedWithItsStack() {
        val handler = Thread.getDefaultUncaughtExceptionHandler()!!
        assertEquals("app.crash.CrashHandler", handler.javaClass.name)
        handler.uncaughtException(Thread.currentThread(), IllegalStateException("boom-" + hashCode()))
        val end = System.currentTimeMillis() + 5_000
        while (AutoTrace.get().events.none { it["msg"]?.contains("boom-" + hashCode()) == true } && System.currentTimeMillis() < end) Thread.sleep(20)
        val event = AutoTrace.get().events.last { it["event_id"] == "event_id_app_crash" }
        assertTrue(event["msg"]!!.startsWith("java.lang.IllegalStateException: boom-" + hashCode()))
    }
}
