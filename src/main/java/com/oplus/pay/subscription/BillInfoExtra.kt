/*
 * Serializable holder of one bill's display data, so the object can be placed in an Intent or
 * Bundle extra. All of its fields are nullable. Every amount is carried as a String, and only
 * transactionTimestamp is numeric (a Long).
 */
package com.oplus.pay.subscription

import androidx.annotation.Keep

import java.io.Serializable

@Keep
class BillInfoExtra(
    val merchantName: String?,
    val icon: String?,
    val detailIcon: String?,
    val payReqId: String?,
    val transactionStatus: String?,
    val amount: String?,
    val originalAmount: String?,
    val channelRefundAmount: String?,
    val offlineRefundAmount : String?,
    val appName: String?,
    val paymentCode: String?,
    val paymentName: String?,
    val transactionTime: String?,
    val transactionDateTime: String?,
    val transactionTimestamp: Long?,
    val transactionStatusDesc: String?,
    val productsName: String?,
    val orderAmount: String?,
    val promotionDiscountAmount: String?,
    val kebiDeductAmount: String?,
    val voucherDeductAmount: String?,
    val creditDeductAmount: String?,
    val kebiRefundAmount: String?,
    val voucherRefundAmount: String?,
    val creditRefundAmount: String?,
) : Serializable
