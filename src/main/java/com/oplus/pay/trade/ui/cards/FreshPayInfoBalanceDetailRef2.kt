/*
 * A second balance-detail click adapter with separate hook constants and its own static
 * changeQuickRedirect, so patching one copy leaves the other untouched. Without a patch, it
 * forwards the View to callShowProcessDialog.
 */
package com.oplus.pay.trade.ui.cards

import android.view.View
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

class FreshPayInfoBalanceDetailRef2(private val receiver: PayInfoCardFragment) : (View) -> Unit {
    override fun invoke(p1: View) {
        // Patch hook of the generic entry point, checked before the typed one
        val bridgeResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(p1), this, changeQuickRedirect, false, 18060, arrayOf<Class<*>>(Any::class.java), Any::class.java)
        if (bridgeResult.isSupported) {
            return
        }
        // Returning on a supported typed hook means the patch has replaced the dialog call
        // completely.
        if (PatchProxy.proxy(arrayOf<Any?>(p1), this, changeQuickRedirect, false, 18059, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
            return
        }
        PayInfoCardFragment.callShowProcessDialog(receiver, p1)
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
