/*
 * Builds a signed request from a process token, partner code, app package and pay type, none of
 * them nullable.
 */
package com.oplus.pay.outcomes.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
class OutcomesOldFashionedSignRequest(
    val processToken: String,
    val partnerCode: String,
    val appPackage: String,
    val payType: String
) : SignedRequest<OutcomesOldFashionedSignRequest>() {
    init {
        sign(this)
    }
}
