package com.oplus.pay.outcomes.model

import androidx.annotation.Keep

/**
 *
 * @param channelStatus 渠道是否可用
 */
@Keep
data class OutcomesChannelStatusResponse(
    val channelStatus: Boolean?
)
