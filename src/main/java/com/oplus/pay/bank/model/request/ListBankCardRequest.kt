/*
 * Copies the process token from a CountryTokenRequest, then signs itself.
 */
package com.oplus.pay.bank.model.request

import androidx.annotation.Keep
import app.request.CountryTokenRequest
import signing.SignedRequest

@Keep
public class ListBankCardRequest (
    param: CountryTokenRequest
) : SignedRequest<ListBankCardRequest>() {

    val processToken: String? = param.processToken

    init {
        // Runs after processToken is assigned, so signing sees it.
        sign(this)
    }
}
