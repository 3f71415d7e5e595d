/*
 * Checks ResponseDeduplicator. A key seen again within the timeout is not new, while a different
 * key is new. Once the timeout has passed, the same key counts as new again.
 */
package dedupe

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.TimeUnit

class ResponseDeduplicatorTest {

    @Test
    fun repeatWithinTimeoutIsNotNew() {
        val dedupe = ResponseDeduplicator(60, TimeUnit.SECONDS)
        assertTrue(dedupe.isNewResponse("token-1"))
        assertFalse(dedupe.isNewResponse("token-1"))
        assertTrue(dedupe.isNewResponse("token-2"))
    }

    @Test
    fun repeatAfterTimeoutIsNewAgain() {
        // A 1 ms timeout and a 10 ms sleep put the second sighting of the key outside the window.
        val dedupe = ResponseDeduplicator(1, TimeUnit.MILLISECONDS)
        assertTrue(dedupe.isNewResponse("token"))
        Thread.sleep(10)
        assertTrue(dedupe.isNewResponse("token"))
    }
}
