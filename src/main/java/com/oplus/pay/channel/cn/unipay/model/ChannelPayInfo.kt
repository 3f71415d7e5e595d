package com.oplus.pay.channel.cn.unipay.model

import androidx.annotation.Keep

/**
 * 请求支付信息
 *
 * @param relateSsn 银联交易流水号
 */
@Keep
data class ChannelPayInfo(
    val relateSsn: String? = null,
    val appPayRequest: AppPayReqInfo? = null,
)
