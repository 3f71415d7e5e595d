/*
 * Plain holder of cashier marketing inputs that CashierMarketingRequest.fromParam copies into a
 * signed request. Every field except countryCode is passed on, and screenType is the only non-null
 * one.
 */
package com.oplus.pay.marketing.model.request

import androidx.annotation.Keep
import com.oplus.pay.subscription.model.request.TradeOrderInfo

@Keep
data class CashierMarketingParam(
    val userToken: String?,
    val prePayToken: String?,
    val moduleSwitch: ModuleSwitchParam?,
    val tradeOrderInfo: TradeOrderInfo?,
    val paymentProductCode: String?,
    val appSubPackage: String?,
    val factor: String?,
    val platform: String?,
    val extraInfo: String?,
    val screenType: String,
    val countryCode: String?,
    val combineOrder: String?,
    val useCredit: String?
)
