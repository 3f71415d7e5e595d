/*
 * Callback that, when invoked, asks the held observer to send its pass data view finish; its body
 * matches the create and modify finish actions.
 */
package com.oplus.pay.safe.observer

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

internal class StartPaymentPassAuthFinishAction(
    private val observer: PreBackPaymentPassObserver
) : () -> Unit {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke() {
        // If the redirect handles the call, the observer is not notified.
        if (PatchProxy.proxy(
                arrayOf<Any?>(),
                this,
                changeQuickRedirect,
                false,
                9927,
                arrayOf<Class<*>>(),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        observer.sendPassDataViewFinish()
    }
}
