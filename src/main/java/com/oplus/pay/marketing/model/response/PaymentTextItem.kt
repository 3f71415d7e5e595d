package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

/**
 * 支付渠道营销内容
 *
 * @property styleCode  营销标签
 * @property marketText 营销文案
 */
@Keep
data class PaymentTextItem(
    val styleCode: String?,
    val paymentCode: String?,
    val marketText: String?,
    val trackId: String?,
)
