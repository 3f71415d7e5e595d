/*
 * Request model for finishing a payment-pass reset, where ciphertext, unlike in
 * PaymentPassFinishRequest, may be null.
 */
package com.oplus.pay.safe.model.request

import androidx.annotation.Keep
import signing.annotation.Unsigned
import signing.SignedRequest

@Keep
data class PaymentPassResetFinishRequest(
    val token: String? = null,
    val ciphertext: String? = null,
    val pwdTicket: String,
    @field:Unsigned
    val deviceInfo: DeviceInfoParam? = null
) : SignedRequest<PaymentPassResetFinishRequest>() {
    /**
     * Only pwdTicket is required here, and the other fields default to null.
     */
    init {
        sign(this)
    }

}
