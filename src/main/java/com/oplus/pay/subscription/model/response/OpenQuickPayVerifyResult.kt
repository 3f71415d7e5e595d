/*
 * Carries the nullable password ticket, process token and message returned after quick pay is
 * opened. Its toString, hashCode and equals each give a loaded Robust patch the first chance to
 * answer, and otherwise compare or print the three fields as values.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import java.io.Serializable

/**
 * 开通快付后是否要验证用户密码的结果
 * @param pwdTicket 验证口令
 * @param processToken 本次业务的 processToken
 * @param msg 提示信息
 */
data class OpenQuickPayVerifyResult(val pwdTicket: String?, val processToken: String?, val msg: String?) :
    Serializable {
    override fun toString(): String {
        // Robust hot-patch hook: when changeQuickRedirect holds a patch that handles this method,
        // the proxy reports it as supported and the patch's result replaces the body below.
        val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 11755, arrayOfNulls<Class<*>>(0), String::class.java)
        if (proxyResult.isSupported) {
            return proxyResult.result as String
        }
        return "OpenQuickPayVerifyResult(pwdTicket=$pwdTicket, processToken=$processToken, msg=$msg)"
    }



    override fun hashCode(): Int {
        val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 11756, arrayOfNulls<Class<*>>(0), Int::class.javaPrimitiveType)
        if (proxyResult.isSupported) {
            return (proxyResult.result as Int)
        }
        // A nullable field's hashCode is 0 for null, so all-null fields hash to 0; pwdTicket "a"
        // alone gives 97, then 31*97=3007, then 31*3007=93217.
        var result = pwdTicket.hashCode()
        result = 31 * result + processToken.hashCode()
        result = 31 * result + msg.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(other), this, changeQuickRedirect, false, 11757, arrayOf<Class<*>>(Any::class.java), Boolean::class.javaPrimitiveType)
        if (proxyResult.isSupported) {
            return (proxyResult.result as Boolean)
        }
        // Each field is compared with null-safe ==, so two all-null results are equal, which
        // agrees with hashCode.
        if (this === other) return true
        if (other !is OpenQuickPayVerifyResult) return false
        if (pwdTicket != other.pwdTicket) return false
        if (processToken != other.processToken) return false
        if (msg != other.msg) return false

        return true
    }
    companion object {
        /**
         * Hook read by every override; as a companion field it belongs to the class, not to an
         * instance, so serializing an instance never includes it.
         */
        @Keep
        @Transient
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
