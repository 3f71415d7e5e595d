/*
 * Holds one speaker entry from a marketing response: a page, content text, a fromTime/toTime pair
 * kept as strings, and an optional version number, all of them nullable. Each of equals, hashCode
 * and toString first asks PatchProxy whether the redirect in changeQuickRedirect handles the call,
 * and returns that result if it does. Otherwise it compares, hashes or prints the five fields in
 * declaration order.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

@Keep
data class SpeakerItem (
    val page: String?,

    val content: String?,

    val fromTime: String?,

    val toTime: String?,

    val speakerVersion: Int?
)
{
    /**
     * Combines the fields with the multiplier 31 and counts a null field as 0, so items that
     * equals treats as equal get the same hash; for example, an item with every field null hashes
     * to 0.
     */
    override fun hashCode(): Int{
        val patchProxy = PatchProxy.proxy(emptyArray(), this, changeQuickRedirect, false, 5935, emptyArray(), Int::class.javaPrimitiveType)
        if (patchProxy.isSupported) {
            return patchProxy.result as Int
        }
        var result = page?.hashCode() ?: 0
        result = 31 * result + (content?.hashCode() ?: 0)
        result = 31 * result + (fromTime?.hashCode() ?: 0)
        result = 31 * result + (toTime?.hashCode() ?: 0)
        result = 31 * result + (speakerVersion?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        val patchProxy = PatchProxy.proxy(arrayOf(other), this, changeQuickRedirect, false, 5936, arrayOf(Any::class.java), Boolean::class.javaPrimitiveType)
        if (patchProxy.isSupported) {
            return patchProxy.result as Boolean
        }
        if (this === other) return true
        if (other !is SpeakerItem) return false

        // Fields are compared with ==, so two nulls match and null never matches a value.
        if (page != other.page) return false
        if (content != other.content) return false
        if (fromTime != other.fromTime) return false
        if (toTime != other.toTime) return false
        return speakerVersion == other.speakerVersion
    }

    override fun toString(): String {
        val patchProxy = PatchProxy.proxy(emptyArray(), this, changeQuickRedirect, false, 5934, emptyArray(), String::class.java)
        if (patchProxy.isSupported) {
            return patchProxy.result as String
        }
        return "SpeakerItem(page=$page, content=$content, fromTime=$fromTime, toTime=$toTime, speakerVersion=$speakerVersion)"
    }

    companion object {
        /**
         * Stays null unless assigned from outside; once set, it can answer for any of the proxied
         * methods above instead of their own bodies.
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

    }
}
