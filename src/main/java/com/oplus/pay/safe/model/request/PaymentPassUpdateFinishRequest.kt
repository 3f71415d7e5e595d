package com.oplus.pay.safe.model.request

import androidx.annotation.Keep
import annotations.NestedObject
import signing.SignedRequest

@Keep
data class PaymentPassUpdateFinishRequest(
    val token: String? = null,
    val ciphertext: String? = null,
    @field:NestedObject
    val authInfo: AuthInfo,
    val pwdTicket: String,
    @field:NestedObject
    val deviceInfo: DeviceInfoParam? = null,
) : SignedRequest<PaymentPassUpdateFinishRequest>() {
    /**
     * Signs after all fields are set; copy() also runs the constructor, so copies are re-signed.
     */
    init {
        sign(this)
    }
}
