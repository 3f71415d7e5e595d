/*
 * Carries the fields of a payment-types query, each nullable and null unless given, plus a
 * required BizExt handed unchanged to the BaseBizParam constructor.
 */
package com.oplus.pay.channel.model.request

import androidx.annotation.Keep
import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

@Keep
class V2PayTypesParam(
    val processToken: String? = null,
    /** 原价 */
    val originalAmount: String? = null,
    /** 国家码 */
    val countryCode: String? = null,
    /** 货币码 */
    val currencyCode: String? = null,
    /** 续费类型 */
    val renewProductCode: String? = null,
    /** 支付场景 */
    val paymentScene: String? = null,
    /** 支付方式 */
    val paymentProductCode: String? = null,
    /** 交易类型 */
    val tradeType: String? = null,
    /** 支付所在端 */
    val platform: String? = null,
    bizExtra: BizExt
) : BaseBizParam(bizExtra)
