/*
 * Holds order, price, credit, currency, package and country values; every field is nullable, with
 * price as a Long.
 */
package com.oplus.pay.marketing.model.request

import androidx.annotation.Keep

@Keep
class MarketingParam(
    val partnerOrder: String?,
    val price: Long?,
    val useCredit: String?,
    val partnerAppKey: String?,
    val combineOrder: String?,
    val currencySystem: String?,
    val appPackage: String?,
    val appSubPackage: String?,
    val transType: String?,
    val factor: String?,
    val country: String?,
    val currency: String?
)
