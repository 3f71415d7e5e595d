/*
 * Stores one channel's name and its limit rules as a serializable model; both the rule list and
 * its entries may be null.
 */
package com.oplus.pay.config.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class ChannelLimitConfig : Serializable {
    val channelName: String = ""
    var limitRule: List<LimitRule ?>? = null
        private set

    override fun toString(): String {
        return "ChannelLimitConfig(channelName='$channelName', limitRule=$limitRule)"
    }

}
