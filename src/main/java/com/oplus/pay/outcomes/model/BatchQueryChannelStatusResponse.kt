/*
 * Wraps a nullable list of channel results; only the dialog flag can change after construction.
 */
package com.oplus.pay.outcomes.model

import androidx.annotation.Keep

@Keep
data class BatchQueryChannelStatusResponse(
    val queryRespItems: List<ChannelQueryResp>?,
    // 是否需要展示弹窗
    var isShowDialog: Boolean = false
)
