/*
 * Builds a signed query request from a process token, contract code and operateType; the fields
 * are var, but the only sign call here runs in init.
 */
package com.oplus.pay.outcomes.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
class QuerySignRequest(
    var processToken: String,
    var contractCode: String,
    var operateType: String
) : SignedRequest<QuerySignRequest>() {

    init {
        sign(this)
    }
}
