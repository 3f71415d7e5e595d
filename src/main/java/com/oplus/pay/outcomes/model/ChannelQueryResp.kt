/*
 * One channel's query result; every field is nullable, including the Boolean channelStatus.
 */
package com.oplus.pay.outcomes.model

import androidx.annotation.Keep

@Keep
data class ChannelQueryResp(
    val partnerOrder: String?,
    val payReqId: String?,
    val contractCode: String?,

    val channelStatus: Boolean?,

    val paymentCode: String?
)
