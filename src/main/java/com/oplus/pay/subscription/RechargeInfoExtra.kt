/*
 * Serializable recharge record kept by @Keep; all six fields are nullable Strings.
 */
package com.oplus.pay.subscription

import androidx.annotation.Keep

import java.io.Serializable

@Keep
class RechargeInfoExtra(
    val productsName: String?,
    val amount: String?,
    val balanceTo: String?,
    val operateType: String?,
    val serialNo: String?,
    val transactionTime: String?
) : Serializable
