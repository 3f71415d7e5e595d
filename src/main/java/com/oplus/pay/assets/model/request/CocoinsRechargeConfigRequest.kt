/*
 * A signed request made of a merchant number and a country code, signed as soon as both are
 * assigned.
 */
package com.oplus.pay.assets.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
class CocoinsRechargeConfigRequest(//商户code
    val merchantNo:String, //国家码
    val countryCode:String): SignedRequest<CocoinsRechargeConfigRequest>() {
    init {
        sign(this)
    }

}
