/*
 * Signed fast-pay recommendation request that adds resultPageType and has no business extras.
 */
package com.oplus.pay.channel.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
data class FastPayRecommendationRequest(
    val processToken: String,
    val partnerCode: String,
    val partnerOrder: String,
    val payType: String,
    val resultPageType: String
) : SignedRequest<FastPayRecommendationRequest>() {
    /**
     * Signs once all five constructor properties are set.
     */
    init {
        sign(this)
    }
}
