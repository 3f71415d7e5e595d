/*
 * Holds one trade order as nullable strings, so any field may be absent and values such as price
 * and goodsCount stay as text. Being a data class, it gets value equality, hashCode, copy and
 * toString over all thirty-two properties.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep

@Keep
data class TradeOrderInfo(
    val merchantNo: String?,
    val tradeType: String?,
    val thirdPartId: String?,
    val needsLogin: String?,
    val productDesc: String?,
    val productName: String?,
    val goodsType: String?,
    val goodsCount: String?,
    val partnerOrder: String?,
    val price: String?,
    val notifyUrl: String?,
    val currencySystem: String?,
    val creditEnable: String?,
    val partnerAppKey: String?,
    val signPartnerOrder: String?,
    val renewProductCode: String?,
    val subUserId: String?,
    val subUserName: String?,
    val signNotifyUrl: String?,
    val countryCode: String?,
    val currencyCode: String?,
    val partnerSign: String?,
    val attach: String?,
    val appPackage: String?,
    val appSubPackage: String?,
    val appVersion: String?,
    val factor: String?,
    val extraInfo: String?,
    val platform: String?,
    val acrossScreen: String?,
    val discountCode: String?,
    val acqAddnData: String?
) {
}
