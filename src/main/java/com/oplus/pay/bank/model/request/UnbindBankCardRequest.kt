/*
 * Copies the process token and bind id from a BindRequest, then signs the request.
 */
package com.oplus.pay.bank.model.request

import androidx.annotation.Keep
import app.request.BindRequest
import signing.SignedRequest

@Keep
public class UnbindBankCardRequest(
    param: BindRequest
) : SignedRequest<UnbindBankCardRequest>() {

    val processToken: String = param.processToken
    val bindId: String = param.bindId

    /**
     * Runs after both fields are copied.
     */
    init {
        sign(this)
    }
}
