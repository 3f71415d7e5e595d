/*
 * Links channel package names to one payType and paymentType; every field nullable.
 */
package com.oplus.pay.config.model

import androidx.annotation.Keep

@Keep
data class ChannelAppPayTypeItem(
    val channelPkg: List<String>?,
    val payType: String?,
    val paymentType: String?
)
