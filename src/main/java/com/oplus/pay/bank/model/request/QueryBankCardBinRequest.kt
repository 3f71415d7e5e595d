/*
 * Copies the token, card number and route id from a CardPayRequest, then signs them.
 */
package com.oplus.pay.bank.model.request

import androidx.annotation.Keep
import app.request.CardPayRequest
import signing.SignedRequest

@Keep
public class QueryBankCardBinRequest(
    param: CardPayRequest
) : SignedRequest<QueryBankCardBinRequest>() {

    val processToken: String = param.processToken
    val cardNo: String = param.cardNo
    val channelRouteId: String = param.channelRouteId

    /**
     * Comes after the three fields, so they are set before signing.
     */
    init {
        sign(this)
    }
}
