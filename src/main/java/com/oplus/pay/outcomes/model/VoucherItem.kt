/*
 * Describes one voucher as four strings, all empty by default; its deduction amount is text,
 * unlike VoucherDetail's integer.
 */
package com.oplus.pay.outcomes.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class VoucherItem(
    val voucherId: String = "",
    val deductAmount: String = "",
    val voucherType: String = "",
    val virtualVoucher: String = ""
) : Serializable
