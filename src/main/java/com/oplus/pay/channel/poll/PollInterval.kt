package com.oplus.pay.channel.poll

/**
 * Supplies the delay before the next poll, given the current delay.
 */
interface PollInterval {

    /**
     * Implementations may ignore currentDelay, as FixedPollInterval does.
     */
    fun nextDelay(currentDelay: Long): Long
}
