/*
 * Holds the process token, partner code, partner order and pay type for a fast-pay recommendation,
 * passing business extras to BaseBizParam.
 */
package com.oplus.pay.channel.model.request

import androidx.annotation.Keep
import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

@Keep
class FastPayRecommendationParam(
    val processToken: String,
    val partnerCode: String,
    val partnerOrder: String,
    val payType: String,
    bizExtra: BizExt
) : BaseBizParam(bizExtra)
