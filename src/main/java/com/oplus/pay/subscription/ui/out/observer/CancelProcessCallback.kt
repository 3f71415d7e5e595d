/*
 * Ends the quick-pay process from the observer's side: it logs, then sets pairLiveData on the
 * observer's quick-pay view model to null.
 */
package com.oplus.pay.subscription.ui.out.observer

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil

class CancelProcessCallback(
    private val observer: PreBackQuickPayProcessObserver,
) : () -> Unit {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
    override fun invoke() {
        // If a redirect is set in changeQuickRedirect and reports this call as supported, the
        // redirect has handled it and the body below is skipped.
        if (PatchProxy.proxy(arrayOf<Any>(),
                this,
                changeQuickRedirect,
                false,
                12708,
                arrayOf<Class<*>>(),
                Void.TYPE).isSupported) {
            return
        }
        PayLogUtil.logInfoWithTag("PreBackQuickPayProcessObserver", "cancelProcessFunc")
        observer.getQuickPayViewModel().pairLiveData.value = null
    }

}
