/*
 * A shared singleton whose only work is logging that the go-to-bind-fingerprint dialog is shown;
 * it touches no view model.
 */
package com.oplus.pay.subscription.ui.out.observer

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil

object ShowGotoBindFingerDialogLogCallback : () -> Unit {
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null
    override fun invoke() {
        // When the redirect reports support, even the log line is skipped.
        if (PatchProxy.proxy(arrayOf<Any>(),
                this,
                changeQuickRedirect,
                false,
                12704,
                arrayOf<Class<*>>(),
                Void.TYPE).isSupported) {
            return
        }
        PayLogUtil.logInfoWithTag("PreBackQuickPayProcessObserver", "show GotoBindFingerDialog")
    }
}
