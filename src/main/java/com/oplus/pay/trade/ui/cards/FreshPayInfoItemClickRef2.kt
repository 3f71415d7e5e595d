/*
 * A duplicate PayInfo click adapter with its own hook constants and static redirect field, so
 * either copy can be patched alone. Without a patch, it passes the tapped entry to
 * callOnPayInfoClicked.
 */
package com.oplus.pay.trade.ui.cards

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.oplus.pay.trade.utils.PayInfo

class FreshPayInfoItemClickRef2(private val receiver: PayInfoCardFragment) : (PayInfo) -> Unit {
    override fun invoke(p1: PayInfo) {
        // Patch hook of the generic entry point, checked before the typed one
        val bridgeResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(p1), this, changeQuickRedirect, false, 18058, arrayOf<Class<*>>(Any::class.java), Any::class.java)
        if (bridgeResult.isSupported) {
            return
        }
        if (PatchProxy.proxy(arrayOf<Any?>(p1), this, changeQuickRedirect, false, 18057, arrayOf<Class<*>>(PayInfo::class.java), Void.TYPE).isSupported) {
            return
        }
        // The receiver is fixed at construction, so this always acts on the fragment the adapter
        // was built with.
        PayInfoCardFragment.callOnPayInfoClicked(receiver, p1)
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
