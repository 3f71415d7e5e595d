/*
 * Serializable value of a card number, password and amount; the amount defaults to an empty
 * string.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class RechargeCard(
    val cardNo: String,
    val cardPwd: String,
    val cardAmount: String? = ""
) : Serializable
