/*
 * Reports a process status for the current quick-pay process. It reads the extra from the shared
 * view model and calls setProcessStatus on the quick-pay view model with the extra's process
 * token, an empty string and "4".
 */
package com.oplus.pay.subscription.ui.out.observer

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra

class StartBindFingerPayCallback(
    private val observer: PreBackQuickPayProcessObserver,
) : () -> Unit {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke() {
        if (PatchProxy.proxy(arrayOf<Any>(),
                this,
                changeQuickRedirect,
                false,
                12716,
                arrayOf<Class<*>>(),
                Void.TYPE).isSupported) {
            return
        }
        // When no extra is set, let is skipped and no status is reported.
        val extra = observer.getQuickPayShareViewModel().extraLiveData.value as QuickPaySubscriptionExtra?
        extra?.let {
            observer.getQuickPayViewModel().setProcessStatus(extra.bizExt.processToken, "",
                "4")
        }
    }

}
