/*
 * Drives TrackApi with an app id of 31. Events are asserted to stay with 31 and to come back once
 * from i(). A crash collector for 31 is asserted to record only the throwable its filter accepts
 * while passing every throwable on to the default handler.
 */
package com.oplus.nearx.track

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.pay.test.PayTestRunner
import org.robolectric.RuntimeEnvironment
import ui.screen.ExtraInfo

@RunWith(PayTestRunner::class)
class TrackApiTest {
    /**
     * b accepts only a throwable whose message is module, and c supplies 2.0, which the recorded
     * crash is expected to carry as moduleVersion.
     */
    private class ModuleFilter : b_2 {
        override fun b(thread: Thread, throwable: Throwable) = throwable.message == "module"
        override fun a(): ExtraInfo? = null
        override fun c() = "2.0"
    }

    @Test
    fun eventsAreQueuedPerAppUntilFlushedAndOnlyClaimedCrashesAreRecorded() {
        TrackApi.n(RuntimeEnvironment.getApplication(), TrackApi.c.a("CN").c(true).a())
        val api = TrackApi.r(31L)
        assertSame(api, TrackApi.r.i(31L))
        api.H("group", "open", mapOf("k" to "v"))
        // Another id, 32, is expected to hold none of the events given to 31.
        assertEquals(0, TrackApi.r(32L).recorded().size)

        val flushed = api.i()
        assertEquals(1, flushed.size)
        assertEquals("open", flushed[0].getString("eventId"))
        assertEquals("v", flushed[0].getJSONObject("properties").getString("k"))
        // After i() the recorded list for 31 is empty, so a second i() returns only later events.
        assertTrue(api.recorded().isEmpty())

        val passedOn = ArrayList<Throwable>()
        // Replaced so the test can count what the collector passes on; both throwables are
        // expected there.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn.add(e) }
        val collector = g_2.a(RuntimeEnvironment.getApplication(), 31L)
        collector.c(ModuleFilter())
        collector.uncaughtException(Thread.currentThread(), RuntimeException("other"))
        collector.uncaughtException(Thread.currentThread(), RuntimeException("module"))
        val crashes = api.i()
        assertEquals(1, crashes.size)
        assertEquals("2.0", crashes[0].getJSONObject("properties").getString("moduleVersion"))
        assertEquals(2, passedOn.size)
    }
}
