/*
 * Response record linking a payment code and type to package names.
 */
package com.oplus.pay.config.model.response

import androidx.annotation.Keep

@Keep
data class ChannelAppInfo(
    val paymentCode: String?,
    val paymentType: String?,
    val packageNames: List<String>?
)
