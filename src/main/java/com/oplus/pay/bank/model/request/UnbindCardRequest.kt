/*
 * Process token plus the card's channel, type, number and agreement number, all set before init
 * signs them.
 */
package com.oplus.pay.bank.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
public data class UnbindCardRequest(
    val processToken: String,
    val bindChannel: String,
    val cardType: String,
    val cardNo: String,
    val agreementNo: String
) : SignedRequest<UnbindCardRequest>() {
    init {
        sign(this)
    }
}
