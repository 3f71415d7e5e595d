package app.widget

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.pay.test.PayTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(PayTestRunner::class)
class DebouncedClickListenerTest {

    @Test
    fun clicksWithinThePeriodOfTheLastAcceptedClickAreDropped() {
        val view = View(RuntimeEnvironment.getApplication())
        var runs = 0
        view.setOnClickListener(DebouncedClickListener(500) { runs++ })
        // Uptime starts past the period, so the first click runs.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000))
        view.performClick()
        ShadowSystemClock.advanceBy(Duration.ofMillis(300))
        view.performClick()
        assertEquals(1, runs)
        // 600 ms after the accepted click (300 after the dropped one) the window has passed.
        ShadowSystemClock.advanceBy(Duration.ofMillis(300))
        view.performClick()
        assertEquals(2, runs)
    }
}
