/*
 * Picks a random poll delay in [minValue, maxValue) and ignores currentDelay; maxValue must be
 * greater than minValue.
 */
package com.oplus.pay.channel.poll

import java.util.Random

class RandomLongRange(private val minValue: Long, private val maxValue: Long) : PollInterval {

    override fun nextDelay(currentDelay: Long): Long {
        return minValue + Random().nextInt(
            (maxValue - minValue).toInt()
        )
    }

}
