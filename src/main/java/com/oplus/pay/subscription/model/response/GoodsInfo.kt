/*
 * Groups a record's status, status description, transaction time, product name, payment name,
 * logo, contract code and merchant number, each nullable.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

@Keep
data class GoodsInfo(
    val status: String?,
    val businessLogoUrl: String?,
    val signStatusDesc: String?,
    val transactionTime: String?,
    val renewProductName: String?,
    val paymentName: String?,
    val contractCode: String?,
    val merchantNo: String?
)
