/*
 * Holds a nullable list of FunctionProtocol entries and gives it value semantics through
 * hand-written toString, hashCode and equals. Each of the three methods first reads the shared
 * static changeQuickRedirect. When a hook is set, PatchProxy.proxy is asked for a replacement
 * result, and that result is returned only if it reports isSupported. Otherwise, or when no hook
 * is set, the built-in logic runs, and both paths produce the same output.
 */
package com.oplus.pay.config.model.response

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

@Keep
data class FunctionProtocolConfig constructor(
    /**
     * 功能协议表
     */
    val functionProtocolList: List<FunctionProtocol>?
) {

    /**
     * Both branches build the same text, so a hook that is set but unsupported changes nothing; a
     * null list prints as "functionProtocolList=null" through string concatenation.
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
                5116,
                arrayOf<Class<*>>(),
                String::class.java
            )
            if (proxy.isSupported) {
                return proxy.result as String
            }
            "FunctionProtocolConfig(functionProtocolList=" + functionProtocolList + ")"
        } else {
            var str = "FunctionProtocolConfig(functionProtocolList=" + functionProtocolList + ")"
            str

        }
        //</editor-fold>
    }

    override fun hashCode(): Int {
        //<editor-fold defaultstate="collapsed" desc="静默修复">
        val redirect = changeQuickRedirect
        return if (redirect != null) {
            val proxy = PatchProxy.proxy(
                arrayOf<Any>(),
                this,
                redirect,
                false,
                5117,
                arrayOf<Class<*>>(),
                Int::class.javaPrimitiveType
            )
            if (proxy.isSupported) {
                return proxy.result as Int
            }
            // A null list hashes to 0; otherwise List.hashCode combines element hashes in order,
            // so lists that are equal under equals give equal hashes.
            functionProtocolList?.hashCode() ?: 0
        } else {
            functionProtocolList?.hashCode() ?: 0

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
                5118,
                arrayOf(Any::class.java),
                Boolean::class.javaPrimitiveType
            )
            if (proxy.isSupported) {
                return proxy.result as Boolean
            }
        }
        if (this === other) {
            return true
        }

        if (other !is FunctionProtocolConfig) {
            return false
        }

        // Lists are compared with List.equals, element by element and in order; two null lists are
        // equal, but a null list and an empty list are not.
        if (functionProtocolList != other.functionProtocolList) return false

        return true
        //</editor-fold>
    }
    companion object{
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
