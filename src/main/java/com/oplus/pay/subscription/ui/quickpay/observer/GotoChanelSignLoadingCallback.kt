/*
 * Maps a loading state to the observer's dialog: SHOW opens it and DISMISS closes it. Types are
 * compared by value, so any other value does nothing.
 */
package com.oplus.pay.subscription.ui.quickpay.observer

import com.oplus.pay.subscription.usecase.LoadingDialogType

internal class GotoChanelSignLoadingCallback(private val observer: QuickPayProcessObserver) :
    Function1<LoadingDialogType, Unit> {
    override fun invoke(type: LoadingDialogType) {
        when (type.value) {
            LoadingDialogType.SHOW.value -> {
                observer.showLoadingDialog()
            }

            LoadingDialogType.DISMISS.value -> {
                observer.dismissLoadingDialog()
            }
        }
    }
}
