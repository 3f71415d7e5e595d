/*
 * Builds a signed pre-pay request with the same three fields as the channel-status request.
 */
package com.oplus.pay.outcomes.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
class OutcomesPrePayRequest(
    val prePayToken: String,
    val contractCode: String?,
    val payReqId: String?
) : SignedRequest<OutcomesPrePayRequest>() {
    init {
        sign(this)
    }
}
