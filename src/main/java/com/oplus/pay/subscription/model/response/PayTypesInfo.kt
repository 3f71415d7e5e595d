/*
 * Groups three nullable lists: the payment methods offered, the methods the user has bound, and
 * single-payment limit levels. Its toString, hashCode and equals first let a loaded Robust patch
 * answer, and otherwise treat the three lists as one value.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

/**
 * 全量支付方式信息
 */
@Keep
data class PayTypesInfo(
    val supportPayments: List<SupportPayment>?,
    val userBindPayments: List<UserBindPayment>?,
    val singlePaymentLimitLevel: List<SinglePaymentLimitLevel>?
) {
    override fun toString(): String {
        // If changeQuickRedirect holds a patch for this method, the proxy reports it as supported
        // and that string is returned instead of the template below.
        val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 11760, arrayOfNulls<Class<*>>(0), String::class.java)
        if (proxyResult.isSupported) {
            return proxyResult.result as String
        }
        return "PayTypesInfo(supportPayments=$supportPayments, userBindPayments=$userBindPayments, singlePaymentLimitLevel=$singlePaymentLimitLevel)"
    }


    override fun hashCode(): Int {
        val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 11761, arrayOfNulls<Class<*>>(0), Int::class.javaPrimitiveType)
        if (proxyResult.isSupported) {
            return (proxyResult.result as Int)
        }
        // A null list contributes 0, so all three lists null hash to 0. A non-null list hashes
        // from its elements, so an empty list hashes to 1, not 0.
        var result = supportPayments.hashCode()
        result = 31 * result + userBindPayments.hashCode()
        result = 31 * result + singlePaymentLimitLevel.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(other), this, changeQuickRedirect, false, 11762, arrayOf<Class<*>>(Any::class.java), Boolean::class.javaPrimitiveType)
        if (proxyResult.isSupported) {
            return (proxyResult.result as Boolean)
        }
        // List equality compares elements in order using the element types' own equals, so equal
        // contents in a different order are unequal.
        if (this === other) return true
        if (other !is PayTypesInfo) return false
        if (supportPayments != other.supportPayments) return false
        if (userBindPayments != other.userBindPayments) return false
        if (singlePaymentLimitLevel != other.singlePaymentLimitLevel) return false

        return true
    }
    companion object {
        /**
         * Shared by the three overrides; null means no patch and the plain bodies run.
         */
        @Keep
        @Transient
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
