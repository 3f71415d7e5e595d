/*
 * Adapts Kotlin's Random onto java.util.concurrent.ThreadLocalRandom, looking up the current
 * thread's generator on every call so each thread draws from its own instance.
 */
package random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : kotlin.random.Random() {
    /**
     * The getter runs on each access, so one shared object never hands one thread's generator to
     * another.
     */
    private val impl: Random
        get() = ThreadLocalRandom.current()

    /** The upper bitCount bits of the thread's next int. */
    override fun nextBits(bitCount: Int): Int = impl.nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)

    override fun nextInt(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)

    override fun nextDouble(until: Double): Double = ThreadLocalRandom.current().nextDouble(until)

    override fun nextLong(until: Long): Long = ThreadLocalRandom.current().nextLong(until)

    override fun nextLong(from: Long, until: Long): Long = ThreadLocalRandom.current().nextLong(from, until)
}
