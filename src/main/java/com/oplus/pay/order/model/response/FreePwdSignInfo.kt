/*
 * Signing details for a channel; only the channel code is declared nullable.
 */
package com.oplus.pay.order.model.response

import androidx.annotation.Keep

@Keep
data class FreePwdSignInfo(
    val channelCode: String?,
    val channelUrl: String,
    val contractCode: String,
    val channelAppPackage: String
)
