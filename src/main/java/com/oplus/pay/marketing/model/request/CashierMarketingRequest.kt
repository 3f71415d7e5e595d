/*
 * Builds the signed cashier marketing request. fromParam maps a CashierMarketingParam onto the
 * constructor, and the init block signs each instance once it is built.
 */
package com.oplus.pay.marketing.model.request

import androidx.annotation.Keep
import com.oplus.pay.subscription.model.request.TradeOrderInfo
import signing.annotation.Unsigned as Sensitive
import signing.SignedRequest

/**
 * moduleSwitch and tradeOrderInfo carry the Unsigned annotation, imported here as Sensitive, on
 * their backing fields.
 */
@Keep
data class CashierMarketingRequest(
    val userToken: String?,
    val prePayToken: String?,
    @field:Sensitive
    val moduleSwitch: ModuleSwitchParam?,
    @field:Sensitive
    val tradeOrderInfo: TradeOrderInfo?,
    val paymentProductCode: String?,
    val appSubPackage: String?,
    val factor: String?,
    val platform: String?,
    val extraInfo: String?,
    val screenType: String,
    val combineOrder: String?,
    val useCredit: String?,
) : SignedRequest<CashierMarketingRequest>() {

    init {
        // This runs after all properties are set, and data-class copy() also passes through it, so
        // copies get signed too.
        this.sign(this)
    }

    companion object {
        /**
         * Arguments are positional and must follow the constructor order.
         */
        fun fromParam(param: CashierMarketingParam): CashierMarketingRequest = CashierMarketingRequest(
            param.userToken,
            param.prePayToken,
            param.moduleSwitch,
            param.tradeOrderInfo,
            param.paymentProductCode,
            param.appSubPackage,
            param.factor,
            param.platform,
            param.extraInfo,
            param.screenType,
            param.combineOrder,
            param.useCredit
        )
    }
}
