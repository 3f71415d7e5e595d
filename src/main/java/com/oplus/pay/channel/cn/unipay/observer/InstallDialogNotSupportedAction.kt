/*
 * A no-argument callback that records a FAILED report with the message "not support need update"
 * against the observer's openChannelParams, then asks the observer to show the software store
 * dialog.
 */
package com.oplus.pay.channel.cn.unipay.observer

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

/**
 * Reports the unsupported version and shows the store dialog.
 */
class InstallDialogNotSupportedAction(private val observer: UnionPayObserver) :
    Function0<Unit> {

    override fun invoke() {
        if (PatchProxy.proxy(
                arrayOf(),
                this,
                changeQuickRedirect,
                false,
                3388,
                emptyArray(),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // The report comes before the dialog call, so the failure is already recorded even if
        // showing the dialog throws.
        observer.viewModel.reportMessage(
            observer.openChannelParams,
            "FAILED",
            "not support need update"
        )
        observer.showSoftstoreDialogFor()
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
