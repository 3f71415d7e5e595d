/*
 * Wraps a PayInfoCardFragment as an (Int) -> Unit callback that passes the value to
 * callFreshPayInfo. Before that, two PatchProxy checks run, and either one can end the call early
 * when a patch supports it.
 */
package com.oplus.pay.trade.ui.cards

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

class OpenVoucherFreshPayInfoRef(private val receiver: PayInfoCardFragment) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        // Patch hook of the generic entry point, checked before the typed one
        val bridgeResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(p1), this, changeQuickRedirect, false, 18068, arrayOf<Class<*>>(Any::class.java), Any::class.java)
        if (bridgeResult.isSupported) {
            return
        }
        if (PatchProxy.proxy(arrayOf<Any?>(p1), this, changeQuickRedirect, false, 18067, arrayOf<Class<*>>(Integer.TYPE), Void.TYPE).isSupported) {
            return
        }
        // This line is reached only when neither hook is supported, and from here it acts the same
        // as the other fresh-pay-info adapters.
        PayInfoCardFragment.callFreshPayInfo(receiver, p1)
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
