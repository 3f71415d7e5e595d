package com.oplus.pay.safe.viewmodel

import androidx.lifecycle.MediatorLiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.safe.model.response.PaymentPassUpdateResponse

class FinishModifyPaymentPassAction(
    private val modifyPaymentPassResult: MediatorLiveData<Resource<String>>,
    private val safeDismissFunc: (() -> Unit)?,
    private val removeObserversFunc: (() -> Unit)?
) : Function1<Resource<PaymentPassUpdateResponse>?, Unit> {
    /**
     * Posts the modify outcome to modifyPaymentPassResult. Only SUCCESS dismisses and detaches
     * observers.
     */
    override fun invoke(resource: Resource<PaymentPassUpdateResponse>?) {
        when (resource?.status) {
            Status.SUCCESS -> {
                // The result is set before dismissing, so observers see it first. Assigning value
                // must happen on the main thread.
                modifyPaymentPassResult.value = Resource.success()
                safeDismissFunc?.invoke()
                removeObserversFunc?.invoke()
            }
            // Errors leave the dialog and observers in place.
            Status.ERROR -> {
                modifyPaymentPassResult.value =
                    Resource.errorWithCode("${resource.code}", "${resource.message}")
            }
            else -> {
            }
        }
    }
}
