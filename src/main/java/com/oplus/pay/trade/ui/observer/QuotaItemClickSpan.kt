/*
 * Link span for a quota item that, after the base span handles the click, runs the callback at its
 * own index in the shared callbacks list.
 */
package com.oplus.pay.trade.ui.observer

import android.content.Context
import android.view.View
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import span.ClickableLinkSpan

internal class QuotaItemClickSpan(
    context: Context,
    private val callbacks: List<CocoinRechargeObserver.ClickCallback?>?,
    private val index: Int
) : ClickableLinkSpan(context) {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun onClick(widget: View) {
        if (PatchProxy.proxy(
                arrayOf<Any>(widget),
                this,
                changeQuickRedirect,
                false,
                18590,
                arrayOf<Class<*>>(View::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        super.onClick(widget)
        // A null list or null entry does nothing; when the list exists, index must be within it,
        // as get throws otherwise.
        callbacks?.get(index)?.onClick()
    }
}
