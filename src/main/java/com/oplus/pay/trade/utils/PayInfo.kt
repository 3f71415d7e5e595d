/*
 * Holds one row of order information shown at checkout: its kind, title, changeable description,
 * visibility and display flags.
 */
package com.oplus.pay.trade.utils

import androidx.annotation.Keep

@Keep
data class PayInfo(
        val payInfoType: PayInfoType,
        val title: String,
        var desc: String,
        var visible: Int,
        var isDispalyRedPoint: Boolean = false,
        var isDispalyLittleI: Boolean = false,
        var isItemClick: Boolean = true,
        var isSign: Boolean = false,
        var disable: Boolean = false,
)
