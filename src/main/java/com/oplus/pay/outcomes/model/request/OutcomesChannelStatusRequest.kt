/*
 * Builds a signed channel-status request from a required pre-pay token and an optional contract
 * code and pay request id.
 */
package com.oplus.pay.outcomes.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
class OutcomesChannelStatusRequest(
    val prePayToken: String,
    val contractCode: String?,
    val payReqId: String?
) : SignedRequest<OutcomesChannelStatusRequest>() {
    init {
        sign(this)
    }
}
