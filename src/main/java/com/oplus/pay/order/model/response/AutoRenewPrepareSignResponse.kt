package com.oplus.pay.order.model.response

import androidx.annotation.Keep

/**
 * Both fields are nullable, so callers must handle either one being absent.
 */
@Keep
/**
 * 自动续费签约预下单
 *
 * @property channelUrl 渠道链接
 * @property contractCode 合同编号
 */
data class AutoRenewPrepareSignResponse(
    val channelUrl: String?,
    val contractCode: String?
)
