/*
 * Callback that detaches the modify-flow observer from paymentPassSetData, logging at error level
 * first.
 */
package com.oplus.pay.safe.viewmodel

import androidx.lifecycle.MutableLiveData
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import pay.model.PaymentPassSetData

class FinishModifyPaymentPassRemoveObservers(
    private val paymentPassSetData: MutableLiveData<Resource<PaymentPassSetData>>,
    private val innerObserver: FinishModifyPaymentPassObserver,
) : () -> Unit {
    override fun invoke() {
        PayLogUtil.logErrorWithTag(
            "PayBackPaymentPassViewModel",
            "finishModifyPaymentPassObserver.removeObservers"
        )
        // Once it is removed, later values posted to paymentPassSetData no longer start another
        // fetchPaymentPassInfo.
        paymentPassSetData.removeObserver(innerObserver)
    }
}
