/*
 * Pairs a marketing text with a pay type, and either may be null.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

@Keep
data class ChannelMarketInfo(val marketingText: String?, val payType: String?)
