/*
 * Logs a cancel and sets the view model's signResultLiveData to null, dropping any sign result it
 * held.
 */
package com.oplus.pay.subscription.ui.quickpay.observer

import com.oplus.pay.basic.PayLogUtil

internal class CancelProcessCallback(private val observer: QuickPayProcessObserver) : Function0<Unit> {
    override fun invoke() {
        PayLogUtil.logInfoWithTag(
            QuickPayProcessObserver.TAG,
            "cancelProcessFunc")
        observer.getViewModel().signResultLiveData.value = null
    }
}
