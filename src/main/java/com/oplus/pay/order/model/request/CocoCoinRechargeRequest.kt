/*
 * Copies a CocoCoinRechargeInfo into a request and signs it in init, after all four fields are
 * assigned.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
class CocoCoinRechargeRequest(param: CocoCoinRechargeInfo) : SignedRequest<CocoCoinRechargeRequest>() {
    val userToken:String = param.userToken
    val cocoinRechargeAmount:Int = param.cocoinRechargeAmount
    val countryCode:String = param.countryCode
    val productName:String = param.productName
    init {
        sign(this)
    }
}
