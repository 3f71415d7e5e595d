/*
 * Turns a retry tap on the abnormal view into a state change on the observer's view model. It sets
 * either the processing or the loading LiveData to true, depending on a flag fixed at
 * construction.
 */
package com.oplus.pay.trade.ui.observer

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.ui.view.AbnormalView

internal class AbnormalRetryListener(
    private val isProcessing: Boolean,
    private val observer: CocoinRechargeObserver
) : AbnormalView.OnOperateClickListener {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun onRetry() {
        if (PatchProxy.proxy(
                arrayOf(),
                this,
                changeQuickRedirect,
                false,
                18610,
                arrayOf<Class<*>>(),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // isProcessing never changes after construction, so one listener always retries the same
        // way.
        if (isProcessing) {
            observer.getViewModel().getProcessingData().value = true
        } else {
            observer.getViewModel().getLoadingData().value = true
        }
    }
}
