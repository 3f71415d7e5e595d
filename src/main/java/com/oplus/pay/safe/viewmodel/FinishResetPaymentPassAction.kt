/*
 * Maps the server result of resetting a payment password onto resetPaymentPassResult. Both success
 * and error first emit a loading state coded to dismiss the quick pay loading view, then emit the
 * final result. Only success also runs the dismiss and observer-removal callbacks.
 */
package com.oplus.pay.safe.viewmodel

import androidx.lifecycle.MediatorLiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.safe.model.response.PaymentPassResetResponse

internal class FinishResetPaymentPassAction(
    private val resetPaymentPassResult: MediatorLiveData<Resource<String>>,
    private val safeDismissFunc: (() -> Unit)?,
    private val removeObserversFunc: (() -> Unit)? = null
) : (Resource<PaymentPassResetResponse>?) -> Unit {

    override fun invoke(resource: Resource<PaymentPassResetResponse>?) {
        when (resource?.status) {
            Status.SUCCESS -> {
                // A loading state whose code tells the page to dismiss the quick pay loading view
                resetPaymentPassResult.value = Resource.loading<String>(null).apply {
                    code = "error_code_payment_pass_quick_pay_dismiss_loading"
                }
                // Each assignment to value is dispatched to active observers right away. They
                // therefore see the dismiss-loading state first and then success, not just the
                // last value.
                resetPaymentPassResult.value = Resource.success()
                if (null != safeDismissFunc) {
                    safeDismissFunc.invoke()
                }
                // Observers are removed last, after both values have been delivered.
                removeObserversFunc?.invoke()
            }

            Status.ERROR -> {
                // The error path also hides the loading view before reporting, but it leaves the
                // dialog and observers in place.
                resetPaymentPassResult.value = Resource.loading<String>(null).apply {
                    code = "error_code_payment_pass_quick_pay_dismiss_loading"
                }
                resetPaymentPassResult.value =
                    Resource.errorWithCode("${resource?.code}", "${resource?.message}")
            }

            else -> {
            }
        }
    }
}
