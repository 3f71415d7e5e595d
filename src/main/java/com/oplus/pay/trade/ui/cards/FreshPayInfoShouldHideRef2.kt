/*
 * A second copy of the Boolean provider, with its own hook constants. Unless a patch answers, it
 * returns whatever callIsDiscountScrollPending reports for the held fragment, read fresh on each
 * call rather than cached.
 */
package com.oplus.pay.trade.ui.cards

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

class FreshPayInfoShouldHideRef2(private val receiver: PayInfoCardFragment) : () -> Boolean {
    override fun invoke(): Boolean {
        // Patch hook of the generic entry point, checked before the typed one
        val bridgeResult: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 18056, arrayOfNulls<Class<*>>(0), Any::class.java)
        if (bridgeResult.isSupported) {
            return bridgeResult.result as Boolean
        }
        // Boolean::class.javaObjectType is the boxed Boolean type, which matches the object
        // PatchProxyResult carries before the cast unboxes it.
        val result: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 18055, arrayOfNulls<Class<*>>(0), Boolean::class.javaObjectType)
        return if (result.isSupported) {
            result.result as Boolean
        } else PayInfoCardFragment.callIsDiscountScrollPending(receiver)
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
