/*
 * Parcelable response holding the nullable OCoin, voucher and credit amounts that are allowed for
 * use, each kept as a string.
 */
package com.oplus.pay.trade.model.response

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class AllowAssets(
    /**
     * 可使用OCoin资产
     */
    val cocoinAllow: String?,
    /**
     * 可使用抵扣券资产
     */
    val voucherAllow: String?,
    /**
     * 可使用信用额度
     */
    val creditAllow: String?
) : Parcelable
