/*
 * Wraps a PayInfoCardFragment as an (Int) -> Unit callback that refreshes the fragment's pay info.
 * Either PatchProxy check can claim the call first through a Robust patch.
 */
package com.oplus.pay.trade.ui.cards

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

class AnimateDiscountFreshPayInfoRef1(private val receiver: PayInfoCardFragment) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        // Patch hook of the generic entry point, checked before the typed one
        val bridgeResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(p1), this, changeQuickRedirect, false, 18032, arrayOf<Class<*>>(Any::class.java), Any::class.java)
        if (bridgeResult.isSupported) {
            return
        }
        // When the typed hook reports isSupported, the patch has already run, so returning here
        // skips the fragment refresh entirely.
        if (PatchProxy.proxy(arrayOf<Any?>(p1), this, changeQuickRedirect, false, 18031, arrayOf<Class<*>>(Integer.TYPE), Void.TYPE).isSupported) {
            return
        }
        PayInfoCardFragment.callFreshPayInfo(receiver, p1)
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
