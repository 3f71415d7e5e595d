/*
 * One fold group: name, code, light and dark image paths, and its payment codes.
 */
package com.oplus.pay.channel.model.response

import androidx.annotation.Keep

@Keep
data class PaymentFoldInfoList(
    val foldName: String?,
    val foldCode: String?,
    val imgPathDefault: String?,
    val imgPathDark: String?,
    val paymentCodes: List<String>?
)
