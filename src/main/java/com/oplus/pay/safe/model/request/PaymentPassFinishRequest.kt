/*
 * Request model for finishing payment-pass setting, carrying ciphertext and pwdTicket, and signed
 * at construction.
 */
package com.oplus.pay.safe.model.request

import androidx.annotation.Keep
import signing.annotation.Unsigned
import signing.SignedRequest

@Keep
data class PaymentPassFinishRequest(
    val token: String? = null,
    val ciphertext: String,
    val pwdTicket: String,
    @field:Unsigned
    val deviceInfo: DeviceInfoParam? = null
) : SignedRequest<PaymentPassFinishRequest>() {
    /**
     * Both ciphertext and pwdTicket must be non-null for this instance to be built.
     */
    init {
        sign(this)
    }

}
