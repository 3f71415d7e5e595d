/*
 * Holds a process token, its expiry time and the user id MD5, which defaults to empty. Its
 * toString, hashCode and equals first let a loaded Robust patch answer; otherwise all three fields
 * take part.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

@Keep
data class ProcessToken(
    val processToken: String,
    val expireTime: Long,
    var userIdMd5: String = ""
) {
    override fun toString(): String {
        // A supported proxy result from a patch set in changeQuickRedirect replaces the string
        // built below.
        val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 11766, arrayOfNulls<Class<*>>(0), String::class.java)
        if (proxyResult.isSupported) {
            return proxyResult.result as String
        }
        return "ProcessToken(processToken=$processToken, expireTime=$expireTime, userIdMd5=$userIdMd5)"
    }


    override fun hashCode(): Int {
        val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 11767, arrayOfNulls<Class<*>>(0), Int::class.javaPrimitiveType)
        if (proxyResult.isSupported) {
            return (proxyResult.result as Int)
        }
        // The token is non-null here, so no null case arises. The Long hash folds the high 32 bits
        // into the low 32, so expireTime 1 contributes 1.
        var result = processToken.hashCode()
        result = 31 * result + expireTime.hashCode()
        // userIdMd5 is a var, so assigning it after an instance is used as a map key or set
        // element changes its hash and equality.
        result = 31 * result + userIdMd5.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(other), this, changeQuickRedirect, false, 11768, arrayOf<Class<*>>(Any::class.java), Boolean::class.javaPrimitiveType)
        if (proxyResult.isSupported) {
            return (proxyResult.result as Boolean)
        }
        // All three fields must match. A token that has only the default empty userIdMd5 differs
        // from one with a value assigned later.
        if (this === other) return true
        if (other !is ProcessToken) return false
        if (processToken != other.processToken) return false
        if (expireTime != other.expireTime) return false
        if (userIdMd5 != other.userIdMd5) return false

        return true
    }
    companion object {
        @Keep
        @Transient
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

}
