/*
 * Carries a process token, default payment code and status, and signs itself on construction.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
class UpdateDefaultPaymentCodeRequest(
    val processToken: String,
    val defaultPaymentCode: String,
    val status: String
) : SignedRequest<UpdateDefaultPaymentCodeRequest>() {
    init {
        // Runs after the three constructor properties are assigned.
        sign(this)
    }
}
