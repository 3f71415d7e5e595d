/*
 * Process token and order that sign themselves when built; assetToken defaults to empty.
 */
package com.oplus.pay.marketing.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
class MarketingBitRequest(
    val processToken: String,
    val partnerOrder: String,
    val assetToken: String = ""
) : SignedRequest<MarketingBitRequest>() {
    init {
        sign(this)
    }
}
