/*
 * Maps the server result of creating a payment password onto createPaymentPassResult. On success
 * it also runs the optional dismiss and observer-removal callbacks. On error it only publishes the
 * code and message.
 */
package com.oplus.pay.safe.viewmodel

import androidx.lifecycle.MediatorLiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.safe.model.response.PassResultResponse
import pay.model.PaymentPassSetData

internal class FinishCreatePaymentPassAction(
    private val createPaymentPassResult: MediatorLiveData<Resource<String>>,
    private val passSetData: Resource<PaymentPassSetData>,
    private val safeDismissFunc: (() -> Unit)?,
    private val removeObserversFunc: (() -> Unit)? = null
) : (Resource<PassResultResponse>?) -> Unit {

    override fun invoke(resource: Resource<PassResultResponse>?) {
        when (resource?.status) {
            Status.SUCCESS -> {
                // The success value is the pTicket from the earlier setup data, not anything in
                // the response.
                createPaymentPassResult.value = Resource.success(
                    passSetData.data?.pTicket
                )
                // The result is published before dismissing and removing observers, so current
                // observers still receive it.
                if (null != safeDismissFunc) {
                    safeDismissFunc.invoke()
                }
                removeObserversFunc?.invoke()
            }

            Status.ERROR -> {
                // Neither callback runs on error, so the dialog and observers stay in place.
                createPaymentPassResult.value =
                    Resource.errorWithCode("${resource?.code}", "${resource?.message}")
            }

            else -> {
            }
        }
    }
}
