package random

import org.junit.Assert.assertTrue
import org.junit.Test

class ThreadLocalRandomSourceTest {

    @Test
    fun bitsStayWithinTheAskedWidthAndVary() {
        val random = ThreadLocalRandomSource()
        val seen = HashSet<Int>()
        repeat(2000) {
            val v = random.nextBits(4)
            assertTrue(v in 0..15)
            seen.add(v)
            assertTrue(random.nextInt(10) in 0 until 10)
        }
        // All sixteen 4-bit values turn up, so the top bits are really used.
        assertTrue(seen.size == 16)
        assertTrue(random.nextBits(0) == 0)
    }
}
