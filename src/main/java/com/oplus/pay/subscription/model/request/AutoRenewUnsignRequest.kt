/*
 * Unsign request made of a process token, merchant number and contract code; init signs it after
 * the constructor properties are set.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
class AutoRenewUnsignRequest(
        val processToken: String?,
        val merchantNo: String?,
        val contractCode: String?,
) : SignedRequest<AutoRenewUnsignRequest>() {
    init {
        sign(this)
    }
}
