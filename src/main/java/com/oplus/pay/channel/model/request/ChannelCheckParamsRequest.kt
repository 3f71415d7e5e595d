/*
 * Signed request carrying a channel type and optional channel input text.
 */
package com.oplus.pay.channel.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
data class ChannelCheckParamsRequest(
    val payChannelType: String,
    val channelInputParameter: String? = null
) : SignedRequest<ChannelCheckParamsRequest>() {
    /**
     * Signing runs after the constructor properties are set, so instances made by copy() are also
     * signed.
     */
    init {
        sign(this)
    }
}
