/*
 * MarketingBit variant wrapping one banner; it inherits Serializable from the sealed base.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

@Keep
data class MarketingBitBanner(
    val banner: MarketingBanner
): MarketingBit()
