/*
 * Mutable voucher record whose string fields default to empty strings, so they can be left out at
 * construction.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

/**
 * tagInfo has no default, so every constructor call must pass it, even if only null.
 */
@Keep
class SubVoucher(
    var isOverStriking: String? = "",
    var usable: String? = "",
    var usableAmt: String? = "",
    var id: String? = "",
    var vouCount: String? = "",
    var usableTime: String? = "",
    var maxConsume: String? = "",
    var unusableDesc: String? = "",
    var minConsume: String? = "",
    var type: String? = "",
    var tagInfo: TagInfo?,
    var discount: String? = "",
    var vouAmt: String? = ""
)
