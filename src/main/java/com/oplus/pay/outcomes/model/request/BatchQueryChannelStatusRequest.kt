/*
 * Wraps a list of channel query items as a request that signs itself when built.
 */
package com.oplus.pay.outcomes.model.request

import androidx.annotation.Keep
import signing.annotation.Unsigned
import com.oplus.pay.outcomes.ChannelQueryReq
import signing.SignedRequest

@Keep
class BatchQueryChannelStatusRequest(
    @field:Unsigned
    val queryReqItems: List<ChannelQueryReq>
) : SignedRequest<BatchQueryChannelStatusRequest>() {
    init {
        // Constructor properties are set before this init block runs, so sign sees the list that
        // was passed in.
        sign(this)
    }
}
