/*
 * Holds a refund's process token, payment request id, amount and reason, and signs itself once
 * while it is being constructed.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
class ApplyRefundRequest(
        val processToken: String?,
        val payReqId: String?,
        val refundAmount: Long?,
        val refundReason: String?,
) : SignedRequest<ApplyRefundRequest>() {
    init {
        sign(this)
    }
}
