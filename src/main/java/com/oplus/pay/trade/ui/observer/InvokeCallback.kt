/*
 * Adapts a plain Kotlin lambda to CocoinRechargeObserver.ClickCallback so each click simply runs
 * the stored action.
 */
package com.oplus.pay.trade.ui.observer

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

internal class InvokeCallback(private val action: () -> Unit) : CocoinRechargeObserver.ClickCallback {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun onClick() {
        if (PatchProxy.proxy(
                arrayOf(),
                this,
                changeQuickRedirect,
                false,
                18591,
                arrayOf<Class<*>>(),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // Runs only when PatchProxy reports no patch for this method.
        action.invoke()
    }
}
