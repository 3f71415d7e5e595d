/*
 * An (Int) -> Unit callback that refreshes the held fragment's pay info through callFreshPayInfo
 * unless a Robust patch intercepts. AnimateDiscountSectionHideLambda creates it when hiding the
 * discount entry.
 */
package com.oplus.pay.trade.ui.cards

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

class AnimateDiscountVisibleFreshPayInfoRef(private val receiver: PayInfoCardFragment) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        // Patch hook of the generic entry point, checked before the typed one
        val bridgeResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(p1), this, changeQuickRedirect, false, 18038, arrayOf<Class<*>>(Any::class.java), Any::class.java)
        if (bridgeResult.isSupported) {
            return
        }
        if (PatchProxy.proxy(arrayOf<Any?>(p1), this, changeQuickRedirect, false, 18037, arrayOf<Class<*>>(Integer.TYPE), Void.TYPE).isSupported) {
            return
        }
        // The Int from the caller is passed through unchanged, and this class neither checks nor
        // alters it.
        PayInfoCardFragment.callFreshPayInfo(receiver, p1)
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
