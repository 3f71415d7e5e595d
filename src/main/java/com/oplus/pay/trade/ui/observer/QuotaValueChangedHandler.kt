/*
 * Function object for quota value changes that forwards each new float value to the observer's
 * view model via updateCoinValue, unless an installed patch takes over the call through
 * PatchProxy.
 */
package com.oplus.pay.trade.ui.observer

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

internal class QuotaValueChangedHandler(private val observer: CocoinRechargeObserver) :
    (Float) -> Unit {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke(value: Float) {
        // PatchProxy decides first; when it reports isSupported the view model is not updated.
        if (PatchProxy.proxy(
                arrayOf<Any?>(value),
                this,
                changeQuickRedirect,
                false,
                18580,
                arrayOf<Class<*>>(Float::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        observer.getViewModel().updateCoinValue(value)
    }
}
