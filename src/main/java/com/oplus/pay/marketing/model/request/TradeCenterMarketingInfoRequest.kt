/*
 * Signed request body with the same payment, order, price and locale fields as
 * TradeCenterMarketingInfoParam, minus bizExt.
 */
package com.oplus.pay.marketing.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
data class TradeCenterMarketingInfoRequest(
    val processToken: String? = null, // processToken
    val paymentProductCode: String? = null, // 支付产品编码
    val paymentScene: String? = null, // 支付入口
    val partnerOrder: String? = null, // 商户订单
    val price: Long = 0L, // 金额
    val countryCode: String? = null,  // 国家码
    val currencyCode: String? = null, // 	币种
    val tradeType: String? = null ,    // 	交易类型
    val platform: String? = null,     // 平台
): SignedRequest<TradeCenterMarketingInfoRequest>(){
    /**
     * This init runs after the constructor properties are assigned, so sign sees every field;
     * copy() builds a new instance and signs again.
     */
    init {
        sign(this)
    }
}
