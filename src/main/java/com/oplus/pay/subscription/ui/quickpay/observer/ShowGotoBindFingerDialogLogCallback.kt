/*
 * Logs that the dialog for binding a fingerprint was shown; it does nothing else.
 */
package com.oplus.pay.subscription.ui.quickpay.observer

import com.oplus.pay.basic.PayLogUtil

object ShowGotoBindFingerDialogLogCallback : Function0<Unit> {
    override fun invoke() {
        PayLogUtil.logInfoWithTag(
            QuickPayProcessObserver.TAG,
            "show GotoBindFingerDialog")
    }
}
