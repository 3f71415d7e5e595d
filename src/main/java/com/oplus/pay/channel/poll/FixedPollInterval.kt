/*
 * Returns the same configured delay for every poll, whatever the current delay.
 */
package com.oplus.pay.channel.poll

internal class FixedPollInterval(private val delay: Long) : PollInterval {

    override fun nextDelay(currentDelay: Long) = delay

}
