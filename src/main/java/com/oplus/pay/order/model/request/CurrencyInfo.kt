/*
 * Value pairing a country with a currency, both nullable; data-class equality compares the two.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect

@Keep
data class CurrencyInfo(
    val country: String?,
    val currency: String?) {
    companion object {
        @JvmField var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
