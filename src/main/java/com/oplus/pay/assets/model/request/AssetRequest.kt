/*
 * Holds the fields of an asset request: a required process token, partner code, order amount and
 * app package, plus nullable extras; the object signs itself once it is built.
 */
package com.oplus.pay.assets.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
class AssetRequest(val processToken:String,val partnerCode:String,val orderAmount:String,
                   val appPackage:String,val appSubPackage:String?,val factor:String?,val partnerAppKey:String?
                   ,val useCredit:String?,val productName:String?,val partnerOrder: String?,
                   val combineOrder: String?,val country: String? ,val currency: String?
                   ):SignedRequest<AssetRequest>(){

    init{
        // This runs after the constructor properties are assigned, so every field is set before
        // signing.
        sign(this)
    }
}
