/*
 * Callback that detaches the reset-flow observer from paymentPassSetData; unlike the modify
 * variant, it writes no log.
 */
package com.oplus.pay.safe.viewmodel

import androidx.lifecycle.MutableLiveData
import com.oplus.pay.basic.Resource
import pay.model.PaymentPassSetData

class FinishResetPaymentPassRemoveObservers(
    private val paymentPassSetData: MutableLiveData<Resource<PaymentPassSetData>>,
    private val innerObserver: FinishResetPaymentPassObserver,
) : () -> Unit {
    override fun invoke() {
        paymentPassSetData.removeObserver(innerObserver)
    }
}
