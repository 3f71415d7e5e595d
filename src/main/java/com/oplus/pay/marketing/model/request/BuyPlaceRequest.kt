/*
 * Carries the fields of a buy-place request, and @Keep stops code shrinking from renaming or
 * removing the class.
 */
package com.oplus.pay.marketing.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
class BuyPlaceRequest(
    val processToken: String,
    val partnerCode: String,
    val orderAmount: Int,
    val factor: String?,
    val appPackage: String,
    val buyPlaceId: String?,
    val currencyCode: String?,
    val partnerOrder: String?,
    val screenType: String?,
    val extraInfo: String?,
    val platform: String?,
    val currencySystem: String?
) : SignedRequest<BuyPlaceRequest>() {
    init {
        // This runs after every constructor property is assigned, so sign sees each field's final
        // value.
        sign(this)
    }
}
