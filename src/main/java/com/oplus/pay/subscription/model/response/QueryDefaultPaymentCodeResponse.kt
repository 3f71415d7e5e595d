/*
 * Holds a nullable list of DefaultSupportPayment entries and a nullable childAccount flag, so
 * callers must handle either field being absent.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

@Keep
data class QueryDefaultPaymentCodeResponse(
    val supportPaymentList: List<DefaultSupportPayment>?,
    val childAccount: Boolean?,
)
