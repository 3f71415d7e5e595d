/*
 * Plain holder of payment context values; it is not a SignedRequest, does nothing on construction,
 * every field may be null, and orderAmount is its only numeric field.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep

@Keep
class DefaultPayParam(
    val appPackage: String?,
    val appSubPackage: String?,
    val platform: String?,
    val factor: String?,
    val useCredit: String?,
    val accountExist: String?,
    val acrossScreen: String?,
    val currencySystem: String?,
    val goodsType: String?,
    val currency: String?,
    val renewal: String?,
    val orderAmount: Int?,
    val productName: String?,
    val partnerOrder: String?
)
