package com.oplus.pay.channel.cn.unipay.model

import androidx.annotation.Keep

/**
 * 请求支付信息
 */
@Keep
data class AppPayReqInfo(
    val tn: String? = null
)
