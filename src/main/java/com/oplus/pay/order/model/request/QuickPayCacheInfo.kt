/*
 * Holds four nullable quick-pay status strings in a Serializable data class. The generated equals,
 * hashCode and copy use all four values. changeQuickRedirect is static in the companion, so it is
 * not part of the serialized form.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import java.io.Serializable

@Keep
public data class QuickPayCacheInfo(
    public final val quickPayStatus: String?,
    public final val fStartAuthResult: String?,
    public final val pStartSetResult: String?,
    public final val tradeTraceUserId: String?,
) : Serializable {
    public companion object {
        @JvmField
        public var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
