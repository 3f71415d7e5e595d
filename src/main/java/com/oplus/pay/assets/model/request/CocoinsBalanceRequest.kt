/*
 * A signed request made of a user token and a country code, signed on construction.
 */
package com.oplus.pay.assets.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
class CocoinsBalanceRequest(val userToken: String, val countryCode: String) :
    SignedRequest<CocoinsBalanceRequest>() {
    init {
        sign(this)
    }
}
