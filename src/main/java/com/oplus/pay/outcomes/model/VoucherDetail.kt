/*
 * Holds an integer deduction amount, zero by default, and a nullable mutable list of voucher
 * items.
 */
package com.oplus.pay.outcomes.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class VoucherDetail(
    val voucherDeductAmount: Int = 0,
    val voucherItems: MutableList<VoucherItem>? = null
) : Serializable
