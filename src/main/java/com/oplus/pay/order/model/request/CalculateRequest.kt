/*
 * Builds a price-calculation request by copying fields from a CalculateInfo and from its bizExt.
 * It signs itself once every field is set.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import signing.annotation.Unsigned as Excluded
import signing.SignedRequest

@Keep
class CalculateRequest(calculateInfo:CalculateInfo) : SignedRequest<CalculateRequest>() {
    var processToken: String = calculateInfo.bizExt.processToken
    var factor: String? = calculateInfo.factor
    /**
     * virtualAssets and combineOrder carry the Unsigned annotation, which is imported here under
     * the name Excluded.
     */
    @Excluded
    var virtualAssets: VirtualAssets? = calculateInfo.virtualAssets
    @Excluded
    var combineOrder: CombineOrder? = calculateInfo.combineOrder
    var appPackage: String = calculateInfo.appPackage
    var appSubPackage: String? = calculateInfo.appSubPackage
    var partnerCode: String = calculateInfo.bizExt.partnerCode
    var price: String = calculateInfo.price
    var partnerOrder: String? = calculateInfo.bizExt.partnerOrder
    var currencySystem: String? = calculateInfo.currencySystem
    var country: String? = calculateInfo.bizExt.countryCode
    val currency = calculateInfo.bizExt.currency
    val channel = ""
    val payType = calculateInfo.payType
    /**
     * Kotlin runs property initializers in declaration order before this block, so sign sees every
     * field above already filled in.
     */
    init {
        sign(this)
    }
}
