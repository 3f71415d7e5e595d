/*
 * Serializable holder of voucher and credit values; every field is nullable with no default, so
 * each must be passed, and only factor can be reassigned.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class VirtualAssets(
        val voucherId: String?,
        val voucherType: Int?,
        val virtualVoucher:String?,
        val creditCount: Int?,
        val virtualVouCode: String?,
        val cocoinAmount: Long?,
        var factor: String?
) : Serializable
