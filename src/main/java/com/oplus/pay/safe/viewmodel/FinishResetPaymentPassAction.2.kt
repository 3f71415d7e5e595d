package com.oplus.pay.safe.viewmodel

import androidx.lifecycle.MediatorLiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.safe.model.response.PaymentPassResetResponse

class FinishResetPaymentPassAction(
    private val resetPaymentPassResult: MediatorLiveData<Resource<String>>,
    private val safeDismissFunc: (() -> Unit)?,
    private val removeObserversFunc: (() -> Unit)?
) : Function1<Resource<PaymentPassResetResponse>?, Unit> {
    /**
     * Both outcomes first emit the dismiss-loading marker, then the real result.
     */
    override fun invoke(resource: Resource<PaymentPassResetResponse>?) {
        when (resource?.status) {
            Status.SUCCESS -> {
                // Signal the loading indicator to close before posting the result
                resetPaymentPassResult.value =
                    Resource.loading(null).apply { code = "error_code_payment_pass_quick_pay_dismiss_loading" }
                // setValue dispatches at once, so observers receive both the marker and success.
                // With postValue only the last would arrive.
                resetPaymentPassResult.value = Resource.success()
                // Dismissal and observer removal happen only on success, after the result is set.
                safeDismissFunc?.invoke()
                removeObserversFunc?.invoke()
            }
            Status.ERROR -> {
                // Closes the loading indicator before the error is shown.
                resetPaymentPassResult.value =
                    Resource.loading(null).apply { code = "error_code_payment_pass_quick_pay_dismiss_loading" }
                resetPaymentPassResult.value =
                    Resource.errorWithCode("${resource.code}", "${resource.message}")
            }
            else -> {
            }
        }
    }
}
