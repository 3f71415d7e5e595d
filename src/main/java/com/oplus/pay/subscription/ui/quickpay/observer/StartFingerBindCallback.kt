/*
 * Starts fingerprint binding with the process token from the subscription extras; when those
 * extras are null, nothing happens.
 */
package com.oplus.pay.subscription.ui.quickpay.observer

internal class StartFingerBindCallback(private val observer: QuickPayProcessObserver) :
    Function0<Unit> {
    override fun invoke() {
        observer.getSubscriptionViewModel().subscriptionExtraLiveData.value?.run {
            observer.getViewModel().startFingerBind(this.bizExt.processToken, "", "4")
        }
    }
}
