/*
 * Single channel status query; unlike ChannelQueryReq, every identifier is required.
 */
package com.oplus.pay.outcomes

import androidx.annotation.Keep

@Keep
class QueryChannelStatusParam(
    val prePayToken: String,
    val contractCode: String,
    val payReqId: String,
    val countryCode: String
)
