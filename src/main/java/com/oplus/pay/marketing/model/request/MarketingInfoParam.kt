/*
 * Bundles order amount, package, currency and platform details; bizExt is a plain constructor
 * parameter handed to BaseBizParam, not a property here.
 */
package com.oplus.pay.marketing.model.request

import androidx.annotation.Keep
import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

@Keep
class MarketingInfoParam(
    val orderAmount: Int,
    val factor: String?,
    val appPackage: String,
    val buyPlaceId: String?,
    val currencyCode: String?,
    val extraInfo: String?,
    val platform: String?,
    val currencySystem: String?,
    bizExt: BizExt
) : BaseBizParam(bizExt)
