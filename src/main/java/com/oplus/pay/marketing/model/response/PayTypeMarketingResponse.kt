package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep
import java.io.Serializable

/**
 * 支付渠道营销响应
 *
 * @property freePwdTexts          免密标签列表
 * @property quickpaySubscriptList 角标
 */
@Keep
data class PayTypeMarketingResponse(
    val freePwdTexts: List<MarkingText>?,
    val quickpaySubscriptList: List<CornerMark>?
) : Serializable
