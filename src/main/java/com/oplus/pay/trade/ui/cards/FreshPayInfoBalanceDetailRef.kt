/*
 * Turns a click on a balance-detail view into a call to the fragment's callShowProcessDialog,
 * passing the clicked View along. Two PatchProxy checks may cut the call short before the dialog
 * is shown.
 */
package com.oplus.pay.trade.ui.cards

import android.view.View
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

class FreshPayInfoBalanceDetailRef(private val receiver: PayInfoCardFragment) : (View) -> Unit {
    override fun invoke(p1: View) {
        // Patch hook of the generic entry point, checked before the typed one
        val bridgeResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(p1), this, changeQuickRedirect, false, 18050, arrayOf<Class<*>>(Any::class.java), Any::class.java)
        if (bridgeResult.isSupported) {
            return
        }
        if (PatchProxy.proxy(arrayOf<Any?>(p1), this, changeQuickRedirect, false, 18049, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
            return
        }
        // The View parameter is non-null by its Kotlin type, so callers must never pass null here.
        PayInfoCardFragment.callShowProcessDialog(receiver, p1)
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
