/*
 * Signed request copying four of IdentityVerifyParam's five values, with countryCode not carried;
 * the properties are declared above init, so they are set before sign runs.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
class IdentityVerifyRequest(param: IdentityVerifyParam) : SignedRequest<IdentityVerifyRequest>() {
    val processToken: String = param.processToken
    val identityVerifyTicket: String = param.identityVerifyTicket
    val platform: String = param.platform
    val verifyScene: String = param.verifyScene
    init {
        sign(this)
    }
}
