/*
 * Function object passed where a (CoinItem) -> Unit is expected, forwarding each selected coin
 * item to the observer's view model through onCoinItemClicked.
 */
package com.oplus.pay.trade.ui.observer

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.trade.ui.cocoin.adapter.CoinItem

internal class QuotaItemSelectedHandler(private val observer: CocoinRechargeObserver) :
    (CoinItem) -> Unit {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke(item: CoinItem) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(item),
                this,
                changeQuickRedirect,
                false,
                18582,
                arrayOf<Class<*>>(CoinItem::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // The view model is fetched on every call, not cached in this handler.
        observer.getViewModel().onCoinItemClicked(item)
    }
}
