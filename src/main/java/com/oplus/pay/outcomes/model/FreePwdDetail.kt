package com.oplus.pay.outcomes.model

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Defaults are empty strings; like the other detail classes, this is Serializable.
 */
@Keep
data class FreePwdDetail(
    val channelAccessToken: String = "",
    val channelUserId: String = "",
    val channelUserLoginId: String = "",
) : Serializable
