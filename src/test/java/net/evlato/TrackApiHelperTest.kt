/*
 * Initializes TrackApiHelper with the consent flag true, then tracks two events. After each one it
 * reads what TrackApi.i(20151L).recorded() holds.
 */
package net.evlato

import com.oplus.nearx.track.TrackApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.pay.test.PayTestRunner
import org.robolectric.RuntimeEnvironment

/** After consent, events go to the pay app's tracker; a real-time event sends the queue at once. */
@RunWith(PayTestRunner::class)
class TrackApiHelperTest {

    @Test
    fun eventsAreQueuedAndRealTimeOnesFlushTheQueue() {
        val app = RuntimeEnvironment.getApplication()
        TrackApiHelper.init(app, true)
        assertNotNull(TrackApi.config)

        TrackApiHelper.track("pay", "open", mapOf("k" to "v"))
        // An ordinary event stays recorded: the last entry carries eventId open and the property
        // k=v.
        val last = TrackApi.i(20151L).recorded().last()
        assertEquals("open", last.getString("eventId"))
        assertEquals("v", last.getJSONObject("properties").getString("k"))

        TrackApiHelper.track("pay", "paid", emptyMap(), realTime = true)
        // A realTime event sends everything recorded, which leaves recorded() empty.
        assertTrue(TrackApi.i(20151L).recorded().isEmpty())
    }
}
