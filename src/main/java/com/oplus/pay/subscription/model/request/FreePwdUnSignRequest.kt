package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import com.oplus.pay.order.model.request.PayAuthInfo
import mm.SafeCenterRepository2
import signing.SignedRequest

@Keep
class FreePwdUnSignRequest(param: FreePwdUnSignParam) : SignedRequest<FreePwdUnSignRequest>() {
    var processToken: String = param.processToken
    var paymentCode: String = param.paymentCode
    var bindId: String = param.bindId

    @field:SafeCenterRepository2
    var payAuthInfo: PayAuthInfo = param.payAuthInfo
    /**
     * Must stay after the property initializers: Kotlin runs them in order, so signing earlier
     * would see fields not yet assigned.
     */
    init {
        sign(this)
    }
}
