/*
 * Builds a signed request holding only a nullable pay request id.
 */
package com.oplus.pay.outcomes.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
class OutcomesPayRequest(
    val payRequestId: String?
) : SignedRequest<OutcomesPayRequest>() {
    init {
        sign(this)
    }
}
