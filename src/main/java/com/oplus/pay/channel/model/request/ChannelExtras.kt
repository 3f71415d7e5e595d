/*
 * Optional routing and trade descriptors for a channel; every field defaults to null, so callers
 * set only the values they have.
 */
package com.oplus.pay.channel.model.request

import androidx.annotation.Keep
import com.oplus.pay.biz.model.ChannelBizExt

@Keep
data class ChannelExtras(
    val userType: Int? = null,
    val transType: String? = null,
    val transMode: String? = null,
    val tradeType: String? = null,
    val serverTradeType: String? = null,
    val channelRouteId: String? = null,
    val channelBizExt: ChannelBizExt? = null
)
