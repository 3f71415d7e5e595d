package com.oplus.pay.outcomes.model

import androidx.annotation.Keep

/**
 * Defaults are empty strings; unlike the other detail classes, this is not Serializable.
 */
@Keep
data class FreePwdDetail(
    val channelAccessToken: String = "",
    val channelUserId: String = "",
    val channelUserLoginId: String = "",
)
