/*
 * Routes a tapped PayInfo entry to the fragment's callOnPayInfoClicked. The Any-typed generic hook
 * is checked before the PayInfo-typed one, and a supported result from either stops the tap from
 * reaching the fragment.
 */
package com.oplus.pay.trade.ui.cards

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.oplus.pay.trade.utils.PayInfo

class FreshPayInfoItemClickRef(private val receiver: PayInfoCardFragment) : (PayInfo) -> Unit {
    override fun invoke(p1: PayInfo) {
        // Patch hook of the generic entry point, checked before the typed one
        val bridgeResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(p1), this, changeQuickRedirect, false, 18046, arrayOf<Class<*>>(Any::class.java), Any::class.java)
        if (bridgeResult.isSupported) {
            return
        }
        // Returning here leaves the fragment unaware of the tap, so any response must come from
        // the patch.
        if (PatchProxy.proxy(arrayOf<Any?>(p1), this, changeQuickRedirect, false, 18045, arrayOf<Class<*>>(PayInfo::class.java), Void.TYPE).isSupported) {
            return
        }
        PayInfoCardFragment.callOnPayInfoClicked(receiver, p1)
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
