/*
 * Starts tracking and triggers an app event by sending the push broadcast with an unparsable
 * payload. It then checks that event in TrackApi's recorded list, with the client fields, and in
 * the tracker database for id 20151. A final real-time track call is expected to flush the stored
 * rows, leaving the table empty. rows() bridges to the database's asynchronous callback query by
 * polling.
 */
package com.oplus.pay.monitor.upload

import android.content.Intent
import android.os.Looper
import com.heytap.nearx.track.internal.storage.data.TrackCoreAllNetBean
import com.heytap.nearx.track.internal.storage.db.TrackDataDbMainIO
import com.oplus.nearx.track.TrackApi
import com.oplus.pay.test.PayTestRunner
import net.evlato.TrackApiHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Tracking: the app's events go through its log upload (interceptor, uploader) to the tracker, which keeps them in its database until flushed. */
@RunWith(PayTestRunner::class)
class ReportUploadTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The stored rows once [until] holds for them (the tracker writes in the background). */
    private fun rows(until: (List<TrackCoreAllNetBean>) -> Boolean): List<TrackCoreAllNetBean> {
        // Queries rows 0 to 99 for id 20151 through a callback and waits up to 5 s for it. It
        // retries 50 times with 100 ms pauses until the predicate holds, then fails. A null result
        // counts as an empty list.
        repeat(50) {
            val done = CountDownLatch(1)
            var rows: List<TrackCoreAllNetBean> = emptyList()
            TrackDataDbMainIO(20151L).queryBeans(0, 100, TrackCoreAllNetBean::class.java) { rows = it.orEmpty(); done.countDown() }
            assertTrue(done.await(5, TimeUnit.SECONDS))
            if (until(rows)) return rows
            Thread.sleep(100)
        }
        throw AssertionError("rows not stored as expected")
    }

    @Test
    fun anAppEventIsTrackedWithTheClientFieldsAndStoredUntilFlushed() {
        TrackApi.r.n(app, TrackApi.c.a("CN").a()) // the tracking start after consent (TrackApiHelper.init)
        // The payload "not json" cannot be parsed, so the receiver records the event with reason
        // "json parse failed", which the next lookup matches.
        app.sendBroadcast(Intent("${app.packageName}.pay.push.action.push.msg").putExtra("pushMsg", "not json"))
        shadowOf(Looper.getMainLooper()).idle()

        val event = TrackApi.i(20151L).recorded().last { it.getJSONObject("properties").optString("reason") == "json parse failed" }
        val fields = event.getJSONObject("properties")
        assertEquals("event_id_receive_msp_broadcast", event.getString("eventId"))
        assertEquals(app.packageName, fields.getString("paySource"))
        assertEquals("PAY_CLIENT", fields.getString("eventSource"))
        // The sequenceId ties the recorded event to its stored database row.
        val seq = event.getString("sequenceId")
        assertEquals("event_id_receive_msp_broadcast", rows { r -> r.any { it.sequenceId == seq } }.single { it.sequenceId == seq }.eventId)

        TrackApiHelper.track("pay", "paid", emptyMap(), realTime = true)
        // Fails unless the real-time track empties the table within rows()' retries.
        rows { it.isEmpty() }
    }
}
