/*
 * Each construction, including copy(), passes the new request to the inherited sign before it can
 * be used.
 */
package com.oplus.pay.bank.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
data class ValidateSmsPayRequest(
    val payRequestId: String,
    val verifyCode: String,
    val token: String,
) : SignedRequest<ValidateSmsPayRequest>(){
    init {
        sign(this)
    }
}
