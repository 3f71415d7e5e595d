/*
 * Carries a signing result string with two optional channel user identifiers, as one serializable
 * value.
 */
package com.oplus.pay.outcomes.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class SignInfo(
    val signResult: String,
    val channelUserId: String?,
    val channelUserLoginId: String?
) : Serializable
