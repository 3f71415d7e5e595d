/*
 * Request body grouping several channel status queries under one country code.
 */
package com.oplus.pay.outcomes

import androidx.annotation.Keep

@Keep
class BatchQueryChannelStatusParam(
    val queryReqItems: List<ChannelQueryReq>,
    val countryCode: String
)
