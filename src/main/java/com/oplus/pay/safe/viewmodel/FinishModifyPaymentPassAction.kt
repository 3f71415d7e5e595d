/*
 * Maps the server result of changing a payment password onto modifyPaymentPassResult. Success
 * publishes an empty success and then runs the optional dismiss and observer-removal callbacks.
 * Error publishes the code and message, and loading or a null resource is ignored.
 */
package com.oplus.pay.safe.viewmodel

import androidx.lifecycle.MediatorLiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.safe.model.response.PaymentPassUpdateResponse

internal class FinishModifyPaymentPassAction(
    private val modifyPaymentPassResult: MediatorLiveData<Resource<String>>,
    private val safeDismissFunc: (() -> Unit)?,
    private val removeObserversFunc: (() -> Unit)? = null
) : (Resource<PaymentPassUpdateResponse>?) -> Unit {

    override fun invoke(resource: Resource<PaymentPassUpdateResponse>?) {
        when (resource?.status) {
            Status.SUCCESS -> {
                // Unlike creation, success carries no ticket or response data.
                modifyPaymentPassResult.value = Resource.success()
                if (null != safeDismissFunc) {
                    safeDismissFunc.invoke()
                }
                removeObserversFunc?.invoke()
            }

            Status.ERROR -> {
                // On error the dialog is not dismissed and observers are not removed.
                modifyPaymentPassResult.value =
                    Resource.errorWithCode("${resource?.code}", "${resource?.message}")
            }

            else -> {
            }
        }
    }
}
