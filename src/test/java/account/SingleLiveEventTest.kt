/*
 * Checks that SingleLiveEvent delivers each setValue to an observer only once. The value passed to
 * the constructor is not delivered. An observer added after the value was taken gets nothing, and
 * the first observer is not called again.
 */
package account

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.pay.test.PayTestRunner

@RunWith(PayTestRunner::class)
class SingleLiveEventTest {

    @Before
    fun initLog() {
    }

    /**
     * A fake owner held at RESUMED, so observers are active at once and are called during
     * setValue.
     */
    private fun resumedOwner(): LifecycleOwner = object : LifecycleOwner {
        val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        override val lifecycle: Lifecycle get() = registry
    }

    @Test
    fun eachSetValueReachesTheObserverOnce() {
        val event = SingleLiveEvent("initial")
        val seen = mutableListOf<String?>()
        event.observe(resumedOwner()) { seen.add(it) }
        // The constructor's value is not an event.
        assertEquals(emptyList<String?>(), seen)

        event.setValue("pay-done")
        assertEquals(listOf<String?>("pay-done"), seen)

        // A second observer added later does not get the value that was already taken.
        val late = mutableListOf<String?>()
        event.observe(resumedOwner()) { late.add(it) }
        assertEquals(emptyList<String?>(), late)
        assertEquals(listOf<String?>("pay-done"), seen)
    }
}
