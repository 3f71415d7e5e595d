/*
 * Pay request id and token, set by the constructor before init signs them.
 */
package com.oplus.pay.bank.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
public data class SendPayValidateSmsRequest(
    val payRequestId: String,
    val token: String
) : SignedRequest<SendPayValidateSmsRequest>() {
    init {
        sign(this)
    }
}
