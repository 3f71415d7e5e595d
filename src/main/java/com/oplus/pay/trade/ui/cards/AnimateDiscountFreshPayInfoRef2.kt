/*
 * Works like its sibling but has its own hook constants. It is an (Int) -> Unit callback that
 * forwards the value to the held fragment's callFreshPayInfo when no patch intercepts the call.
 */
package com.oplus.pay.trade.ui.cards

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

class AnimateDiscountFreshPayInfoRef2(private val receiver: PayInfoCardFragment) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        // Patch hook of the generic entry point, checked before the typed one
        val bridgeResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(p1), this, changeQuickRedirect, false, 18034, arrayOf<Class<*>>(Any::class.java), Any::class.java)
        if (bridgeResult.isSupported) {
            return
        }
        if (PatchProxy.proxy(arrayOf<Any?>(p1), this, changeQuickRedirect, false, 18033, arrayOf<Class<*>>(Integer.TYPE), Void.TYPE).isSupported) {
            return
        }
        PayInfoCardFragment.callFreshPayInfo(receiver, p1)
    }

    /**
     * Every instance of this class shares changeQuickRedirect. While it stays null, both proxy
     * checks fall through to the fragment call.
     */
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
