/*
 * Signed data-class request holding a card number, signed once in init.
 */
package com.oplus.pay.bank.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
public data class ValidateCardRequest(
    val cardNo: String
) : SignedRequest<ValidateCardRequest>() {
    init {
        sign(this)
    }
}
