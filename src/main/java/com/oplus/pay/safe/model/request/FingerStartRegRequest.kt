/*
 * Request for the first payment-enabling step; entryScene defaults to PAY_SET and the object signs
 * itself when constructed.
 */
package com.oplus.pay.safe.model.request

import androidx.annotation.Keep
import signing.annotation.Unsigned
import signing.SignedRequest

/**
 * 支付开通第一步入参
 */
@Keep
data class FingerStartRegRequest(
    val token: String,
    val devices: String? = null,
    val entryScene: String = "PAY_SET",
    var fingerprintTicket: String? = null,
    var captchaTicket: String? = null,
    @field:Unsigned val deviceInfo: DeviceInfoParam? = null
): SignedRequest<FingerStartRegRequest>(){
    init {
        // Runs only once, so later writes to the var ticket fields happen after signing.
        sign(this)
    }
}
