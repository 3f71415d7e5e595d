/*
 * Signed data-class request holding a process token, which the constructor sets before init signs
 * it.
 */
package com.oplus.pay.bank.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
public data class ListBindCardRequest(
        val processToken: String
) : SignedRequest<ListBindCardRequest>() {
        init {
                sign(this)
        }

}
