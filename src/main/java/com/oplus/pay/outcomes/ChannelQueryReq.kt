/*
 * One item of a batch channel status query; only prePayToken is required.
 */
package com.oplus.pay.outcomes

import androidx.annotation.Keep

@Keep
class ChannelQueryReq(
    val prePayToken: String,
    val contractCode: String?,
    val payReqId: String?
)
