/*
 * Answers a Boolean question for the fragment on each call. A supporting patch may supply the
 * answer, with the generic hook checked first; otherwise the value comes from
 * callIsDiscountScrollPending on the held fragment.
 */
package com.oplus.pay.trade.ui.cards

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

class FreshPayInfoShouldHideRef(private val receiver: PayInfoCardFragment) : () -> Boolean {
    override fun invoke(): Boolean {
        // Patch hook of the generic entry point, checked before the typed one
        val bridgeResult: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 18048, arrayOfNulls<Class<*>>(0), Any::class.java)
        if (bridgeResult.isSupported) {
            // A patch on this hook must return a non-null Boolean, since the result is cast with
            // as Boolean.
            return bridgeResult.result as Boolean
        }
        val result: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 18047, arrayOfNulls<Class<*>>(0), Boolean::class.javaObjectType)
        return if (result.isSupported) {
            result.result as Boolean
        } else PayInfoCardFragment.callIsDiscountScrollPending(receiver)
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
