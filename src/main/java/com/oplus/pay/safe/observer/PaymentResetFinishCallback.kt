/*
 * Callable that tells the observer to finish the pass data view.
 */
package com.oplus.pay.safe.observer

internal class PaymentResetFinishCallback(
    private val observer: PreBackPaymentPassObserver,
) : () -> Unit {

    override fun invoke() {
        observer.sendPassDataViewFinish()
    }
}
