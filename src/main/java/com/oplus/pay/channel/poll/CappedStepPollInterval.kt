package com.oplus.pay.channel.poll

internal class CappedStepPollInterval(
    private val increment: Long,
    private val maxDelay: Long
) : PollInterval {
    override fun nextDelay(currentDelay: Long): Long {
        val nextDelay = currentDelay + increment
        // Clamps to maxDelay once exceeded. With increment 1000 and max 3000, delays
        // run 1000, 2000, 3000, 3000.
        return if (nextDelay > maxDelay) maxDelay else nextDelay
    }
}
