/*
 * Builds string keys from a partner code, a payment code and a process token, and gives a Robust
 * patch the first chance to supply each key. Both methods join the same fixed prefix and the three
 * fields with dots. As a result, a QuickPayVerifyExtra and an OpenFingerPayExtra with equal fields
 * yield equal keys.
 */
package com.oplus.pay.subscription.usecase

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.subscription.model.OpenFingerPayExtra
import com.oplus.pay.subscription.model.QuickPayVerifyExtra

object OpenFingerPayUseCase {
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    fun buildQuickPayVerifyKey(extra: QuickPayVerifyExtra?): String {
        val robustPatchResult = PatchProxy.proxy(
            arrayOf<Any?>(extra), this, changeQuickRedirect, false, 15555,
            arrayOf<Class<*>>(QuickPayVerifyExtra::class.java), String::class.java
        )
        if (robustPatchResult.isSupported) {
            return robustPatchResult.result as String
        }
        // For partnerCode "P", paymentCode "C" and processToken "T", the key is
        // "com.oplus.pay.subscription.quickpay.verify.P.C.T". A null extra or a null field appends
        // the text "null" in its place.
        return StringBuilder()
            .append("com.oplus.pay.subscription.quickpay.verify")
            .append(".")
            .append(extra?.partnerCode)
            .append(".")
            .append(extra?.paymentCode)
            .append(".")
            .append(extra?.processToken)
            .toString()
    }

    fun buildOpenFingerPayKey(extra: OpenFingerPayExtra?): String {
        val robustPatchResult = PatchProxy.proxy(
            arrayOf<Any?>(extra), this, changeQuickRedirect, false, 15556,
            arrayOf<Class<*>>(OpenFingerPayExtra::class.java), String::class.java
        )
        if (robustPatchResult.isSupported) {
            return robustPatchResult.result as String
        }
        // Uses the same layout and null handling as buildQuickPayVerifyKey, so for "P", "C", "T"
        // it also yields "com.oplus.pay.subscription.quickpay.verify.P.C.T".
        return StringBuilder()
            .append("com.oplus.pay.subscription.quickpay.verify")
            .append(".")
            .append(extra?.partnerCode)
            .append(".")
            .append(extra?.paymentCode)
            .append(".")
            .append(extra?.processToken)
            .toString()
    }
}
