/*
 * Wraps a single nullable string, so equality, hashing and printing follow that value alone.
 * PatchProxy gets the first say in each of them.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

@Keep
data class Title(
    val value: String?
)
{
    override fun hashCode(): Int{
        val patchProxy = PatchProxy.proxy(emptyArray(), this, changeQuickRedirect, false, 5954, emptyArray(), Int::class.javaPrimitiveType)
        if (patchProxy.isSupported) {
            return patchProxy.result as Int
        }
        // With only one field there is no 31 multiplier: the result is the string's own hash, or 0
        // when the value is null.
        return value?.hashCode() ?: 0
    }

    override fun equals(other: Any?): Boolean {
        val patchProxy = PatchProxy.proxy(arrayOf(other), this, changeQuickRedirect, false, 5955, arrayOf(Any::class.java), Boolean::class.javaPrimitiveType)
        if (patchProxy.isSupported) {
            return patchProxy.result as Boolean
        }
        if (this === other) return true
        if (other !is Title) return false

        // Two Titles whose values are both null are equal.
        return value == other.value
    }

    override fun toString(): String {
        val patchProxy = PatchProxy.proxy(emptyArray(), this, changeQuickRedirect, false, 5953, emptyArray(), String::class.java)
        if (patchProxy.isSupported) {
            return patchProxy.result as String
        }
        return "Title(value=$value)"
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

    }
}
