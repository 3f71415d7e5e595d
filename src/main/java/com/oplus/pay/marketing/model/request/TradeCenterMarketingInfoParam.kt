/*
 * Parameter holder for a trade-center marketing lookup: payment, order, price and locale fields,
 * all optional.
 */
package com.oplus.pay.marketing.model.request

import androidx.annotation.Keep
import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

/**
 * Price defaults to 0 when omitted; bizExt is required and passed to BaseBizParam, not kept as a
 * property here.
 */
@Keep
class TradeCenterMarketingInfoParam(
    val processToken: String? = null,
    val paymentProductCode: String? = null,
    val paymentScene: String? = null,
    val partnerOrder: String? = null,
    val price: Long = 0L,
    val countryCode: String? = null,
    val currencyCode: String? = null,
    val tradeType: String? = null,
    val platform: String? = null,
    bizExt: BizExt
) : BaseBizParam(bizExt = bizExt)
