/*
 * Serializable marketing message; only its content can be reassigned after construction.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class MarketingBitResponse(
    val styleId: String,
    val messageId: String,
    var messageContent: String
) : Serializable
