/*
 * Immutable, serializable order value; as a data class it compares and hashes by all seven fields,
 * and only transType may be null.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import java.io.Serializable

@Keep
data class CombineOrder(
    val buyPlaceId: String,
    val amount: Int,
    val renewProductCode: String,
    val signNotifyUrl: String,
    val transType: String?,
    val desc: String,
    val subject: String) : Serializable {
    companion object {
        @JvmField var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
