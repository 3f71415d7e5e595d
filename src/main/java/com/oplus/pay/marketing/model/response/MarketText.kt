/*
 * Pairs an optional marketing text with an optional list of ChannelMarketInfo entries.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

@Keep
data class MarketText(
    val marketingText: String?,
    val channelMarketInfoList: List<ChannelMarketInfo>?
)
