/*
 * Holds a pre-pay token, merchant number and partner order, each nullable.
 */
package com.oplus.pay.order.model.response

import androidx.annotation.Keep

@Keep
data class CocoinRechargeResponse(
    val prePayToken: String?,
    val merchantNo: String?,
    val partnerOrder: String?,
)
