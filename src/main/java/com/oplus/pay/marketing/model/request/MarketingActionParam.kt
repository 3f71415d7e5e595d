package com.oplus.pay.marketing.model.request

import androidx.annotation.Keep

import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

/**
 * 收银台营销活动参数
 *
 * @property processToken 流程token
 * @property partnerCode 商户号
 * @property partnerOrder 商户订单号
 * @property actionType 动作类型
 * @property marketingId 营销ID
 * @property templateCode 模板标识
 * @property contentId 文案id
 * @property content 内容
 * @property trackId 跟踪ID
 */
@Keep
class MarketingActionParam(
    val processToken: String?,
    val partnerCode: String?,
    val partnerOrder: String?,
    val actionType: String? = "VOUCHER_GRANT_EVENT",
    val marketingId: String = "PAYMENT_EXIT",
    val templateCode: String? = "",
    val contentId: String? = "",
    val content: String? = "",
    val trackId: String? = "",
    bizExt: BizExt
) : BaseBizParam(bizExt)
