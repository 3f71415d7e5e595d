/*
 * Holds a cashier style id, a fold flag and a fold count as mutable nullable strings. Its
 * hand-written toString, hashCode and equals first offer each call to a static changeQuickRedirect
 * hook through PatchProxy.proxy. A result replaces the built-in logic only when it is marked
 * isSupported.
 */
package com.oplus.pay.config.model.response

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

/**
 * The properties are var, and hashCode and equals read their current values, so changing one after
 * the object is stored in a hash-based set or map changes its hash and can make it unfindable
 * there.
 */
@Keep
data class PartnerCashierConfig constructor(
    /**
     * 收银台样式
     */
    var cashierStyleId: String?,
    /**
     * 是否折叠
     */
    var isFold: String?,
    var foldNum: String?
) {
    /**
     * Null properties print as "null", and both branches give the same text.
     */
    override fun toString(): String {
        //<editor-fold defaultstate="collapsed" desc="静默修复">
        val redirect = changeQuickRedirect
        return if (redirect != null) {
            val proxy = PatchProxy.proxy(
                arrayOf<Any>(),
                this,
                redirect,
                false,
                5132,
                arrayOf<Class<*>>(),
                String::class.java
            )
            if (proxy.isSupported) {
                return proxy.result as String
            }
            "PartnerCashierConfig(cashierStyleId=" + cashierStyleId + ", isFold=" + isFold + ", foldNum=" + foldNum + ")"
        } else {
            var str = "PartnerCashierConfig(cashierStyleId=" + cashierStyleId + ", isFold=" + isFold + ", foldNum=" + foldNum + ")"
            str

        }
        //</editor-fold>
    }

    /**
     * Nulls count as 0. With all three properties null the result is 0; with cashierStyleId = "a"
     * (hash 97) and the other two null, the result is (97 * 31 + 0) * 31 + 0 = 93217.
     */
    override fun hashCode(): Int {
        //<editor-fold defaultstate="collapsed" desc="静默修复">
        val redirect = changeQuickRedirect
        return if (redirect != null) {
            val proxy = PatchProxy.proxy(
                arrayOf<Any>(),
                this,
                redirect,
                false,
                5133,
                arrayOf<Class<*>>(),
                Int::class.javaPrimitiveType
            )
            if (proxy.isSupported) {
                return proxy.result as Int
            }
            (((cashierStyleId?.hashCode() ?: 0) * 31 + (isFold?.hashCode() ?: 0)) * 31).let { result ->
                result + (foldNum?.hashCode() ?: 0)
            }
        } else {
            (((cashierStyleId?.hashCode() ?: 0) * 31 + (isFold?.hashCode() ?: 0)) * 31).let { result ->
                result + (foldNum?.hashCode() ?: 0)
            }

        }
        //</editor-fold>
    }

    override fun equals(other: Any?): Boolean {
        //<editor-fold defaultstate="collapsed" desc="静默修复">
        val redirect = changeQuickRedirect
        if (redirect != null) {
            val proxy = PatchProxy.proxy(
                arrayOf(other),
                this,
                redirect,
                false,
                5134,
                arrayOf(Any::class.java),
                Boolean::class.javaPrimitiveType
            )
            if (proxy.isSupported) {
                return proxy.result as Boolean
            }
        }
        // The identity check comes first, then the type check, which also rejects null.
        if (this === other) {
            return true
        }

        if (other !is PartnerCashierConfig) {
            return false
        }

        // Properties are compared in declaration order, and two nulls count as equal.
        if (cashierStyleId != other.cashierStyleId) return false
        if (isFold != other.isFold) return false
        if (foldNum != other.foldNum) return false

        return true
        //</editor-fold>
    }
    /**
     * Static hook slot shared by all instances; while it stays null the built-in logic always
     * runs.
     */
    companion object{
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
