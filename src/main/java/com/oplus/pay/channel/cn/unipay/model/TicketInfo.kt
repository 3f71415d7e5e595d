package com.oplus.pay.channel.cn.unipay.model

import androidx.annotation.Keep

/**
 * @param relateSsn 银联交易流水号
 */
@Keep
data class TicketInfo(
    val relateSsn: String?,
)
