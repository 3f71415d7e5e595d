/*
 * Process token, payment product and scene with no defaults, signed in init once all three are
 * set.
 */
package com.oplus.pay.marketing.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
class MarketingMessageRequest(
    val processToken: String?,
    val paymentProductCode: String?,
    val paymentScene: String?
) : SignedRequest<MarketingMessageRequest>() {
    init {
        sign(this)
    }
}
