/*
 * A second credit-detail click adapter with separate hook constants and its own static
 * changeQuickRedirect. When no patch is supported, it opens the fragment's assets dialog for the
 * given View.
 */
package com.oplus.pay.trade.ui.cards

import android.view.View
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

class FreshPayInfoCreditDetailRef2(private val receiver: PayInfoCardFragment) : (View) -> Unit {
    override fun invoke(p1: View) {
        // Patch hook of the generic entry point, checked before the typed one
        val bridgeResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(p1), this, changeQuickRedirect, false, 18062, arrayOf<Class<*>>(Any::class.java), Any::class.java)
        if (bridgeResult.isSupported) {
            return
        }
        if (PatchProxy.proxy(arrayOf<Any?>(p1), this, changeQuickRedirect, false, 18061, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
            return
        }
        // Nothing follows this call, so any exception from callShowAssetsDialog reaches the
        // click's caller directly.
        PayInfoCardFragment.callShowAssetsDialog(receiver, p1)
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
