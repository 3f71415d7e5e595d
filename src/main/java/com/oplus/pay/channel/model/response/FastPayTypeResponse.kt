package com.oplus.pay.channel.model.response

import androidx.annotation.Keep

/**
 * 免密支付类型信息
 */
@Keep
data class FastPayTypeResponse(
    /**
     * 免密通道
     */
    val fastPay: String?,
    /**
     * 默认支付方式
     */
    val defaultPayType: String?,
    /**
     * 不是默认免密支付方式的原因
     */
    val unsupportedReason: String?
)
