/*
 * Pairs a password ticket with safe parameters; either may be null.
 */
package com.oplus.pay.subscription.model

import androidx.annotation.Keep

@Keep
data class SinglePaymentLimitAuthInfo(
    val pwdTicket: String?,
    val safeParams: String?,
)
