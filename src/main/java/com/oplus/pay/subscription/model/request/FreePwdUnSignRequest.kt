/*
 * Signed request that copies a FreePwdUnSignParam's four values at construction, then signs in
 * init.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import com.oplus.pay.order.model.request.PayAuthInfo
import signing.annotation.Unsigned
import signing.SignedRequest

@Keep
class FreePwdUnSignRequest(param: FreePwdUnSignParam) : SignedRequest<FreePwdUnSignRequest>() {
    var processToken: String = param.processToken
    var paymentCode: String = param.paymentCode
    var bindId: String = param.bindId

    /**
     * The field: target puts the annotation on the backing field, setting payAuthInfo apart from
     * the three string fields above it.
     */
    @field:Unsigned
    var payAuthInfo: PayAuthInfo = param.payAuthInfo
    init {
        sign(this)
    }
}
