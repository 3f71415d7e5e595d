/*
 * A signed request with required process token, partner code, amount and package fields, plus a
 * nullable sub-package and partner order.
 */
package com.oplus.pay.assets.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
class UnReciveVoucherRequest(val processToken:String,val partnerCode:String,val orderAmount:String,
                   val appPackage:String,val appSubPackage:String?,val partnerOrder: String?
):SignedRequest<UnReciveVoucherRequest>() {
    init {
        sign(this)
    }
}
