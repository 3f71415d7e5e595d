/*
 * Holds a marketing tip with a style code, display text and a tracking id, all nullable, and gives
 * it value equality over those three fields. Each override lets PatchProxy answer first and
 * otherwise falls back to field-by-field logic in declaration order.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

@Keep
data class TipsText(
    val styleCode: String?,

    val marketText: String?,

    val trackId: String?
) {
    override fun hashCode(): Int{
        val patchProxy = PatchProxy.proxy(emptyArray(), this, changeQuickRedirect, false, 5949, emptyArray(), Int::class.javaPrimitiveType)
        if (patchProxy.isSupported) {
            return patchProxy.result as Int
        }
        // A null field counts as 0, so TipsText(null, null, null) hashes to 0 and is equal to any
        // other all-null instance.
        var result = styleCode?.hashCode() ?: 0
        result = 31 * result + (marketText?.hashCode() ?: 0)
        result = 31 * result + (trackId?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        val patchProxy = PatchProxy.proxy(arrayOf(other), this, changeQuickRedirect, false, 5950, arrayOf(Any::class.java), Boolean::class.javaPrimitiveType)
        if (patchProxy.isSupported) {
            return patchProxy.result as Boolean
        }
        if (this === other) return true
        if (other !is TipsText) return false

        if (styleCode != other.styleCode) return false
        if (marketText != other.marketText) return false
        return trackId == other.trackId
    }

    override fun toString(): String {
        val patchProxy = PatchProxy.proxy(emptyArray(), this, changeQuickRedirect, false, 5948, emptyArray(), String::class.java)
        if (patchProxy.isSupported) {
            return patchProxy.result as String
        }
        // Nulls appear as the text "null" in the output.
        return "TipsText(styleCode=$styleCode, marketText=$marketText, trackId=$trackId)"
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

    }
}
