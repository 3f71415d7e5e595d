/*
 * Forwards a click on a credit-detail view to the fragment's callShowAssetsDialog unless either
 * PatchProxy check reports a patch that handles it. The View is passed through untouched.
 */
package com.oplus.pay.trade.ui.cards

import android.view.View
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

class FreshPayInfoCreditDetailRef(private val receiver: PayInfoCardFragment) : (View) -> Unit {
    override fun invoke(p1: View) {
        // Patch hook of the generic entry point, checked before the typed one
        val bridgeResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(p1), this, changeQuickRedirect, false, 18052, arrayOf<Class<*>>(Any::class.java), Any::class.java)
        if (bridgeResult.isSupported) {
            return
        }
        // Both hooks receive the same View in their argument array, so a patch sees exactly what
        // the dialog call would.
        if (PatchProxy.proxy(arrayOf<Any?>(p1), this, changeQuickRedirect, false, 18051, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
            return
        }
        PayInfoCardFragment.callShowAssetsDialog(receiver, p1)
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
