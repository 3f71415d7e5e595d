/*
 * Holds the fields for finishing a payment password update and signs itself on construction;
 * authInfo and deviceInfo are marked with the Unsigned field annotation.
 */
package com.oplus.pay.safe.model.request

import androidx.annotation.Keep
import signing.annotation.Unsigned
import signing.SignedRequest

@Keep
data class PaymentPassUpdateFinishRequest(
    val token: String? = null,
    val ciphertext: String? = null,
    @field:Unsigned
    val authInfo: AuthInfo,
    val pwdTicket: String,
    @field:Unsigned
    val deviceInfo: DeviceInfoParam? = null,
) : SignedRequest<PaymentPassUpdateFinishRequest>() {
    init {
        // Runs after every constructor property is assigned, so sign receives the fully built
        // request.
        sign(this)
    }
}
