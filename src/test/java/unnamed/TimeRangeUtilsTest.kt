/*
 * Checks isWithinTimeRange with start and end strings one or two hours from now, written in local
 * yyyy-MM-dd HH:mm:ss, and expects true only when now lies between them.
 */
package unnamed

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Date

class TimeRangeUtilsTest {
    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    /**
     * For example, at(-3_600_000) gives the time one hour ago, formatted to whole seconds.
     */
    private fun at(offsetMillis: Long) = format.format(Date(System.currentTimeMillis() + offsetMillis))

    @Test
    fun nowBetweenStartAndEndIsInside() {
        assertTrue(isWithinTimeRange(at(-3_600_000), at(3_600_000)))
    }

    @Test
    fun rangeInThePastOrFutureIsOutside() {
        assertFalse(isWithinTimeRange(at(-7_200_000), at(-3_600_000)))
        assertFalse(isWithinTimeRange(at(3_600_000), at(7_200_000)))
    }
}
