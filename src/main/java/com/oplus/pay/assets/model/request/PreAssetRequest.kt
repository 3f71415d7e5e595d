/*
 * A signed request made of a required process token and a nullable combined-order flag and user
 * token.
 */
package com.oplus.pay.assets.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
class PreAssetRequest(val hasCombineOrder:String?,val processToken:String,val userToken:String?):SignedRequest<PreAssetRequest>() {

    init{
        sign(this)
    }
}
