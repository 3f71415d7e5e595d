/*
 * Request model for finishing payment-pass authentication, carrying safeParam, pwdTicket and
 * signature, and signed at construction.
 */
package com.oplus.pay.safe.model.request

import androidx.annotation.Keep
import signing.annotation.Unsigned
import signing.SignedRequest

@Keep
data class PaymentPassAuthFinishRequest(
    val token: String? = null,
    val safeParam: String,
    val pwdTicket: String,
    val signature: String,
    @field:Unsigned
    val deviceInfo: DeviceInfoParam? = null
) : SignedRequest<PaymentPassAuthFinishRequest>() {
    /**
     * safeParam, pwdTicket and signature are non-null types, so sign always receives them.
     */
    init {
        sign(this)
    }

}
