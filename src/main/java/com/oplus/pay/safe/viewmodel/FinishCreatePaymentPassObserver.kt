/*
 * Reacts to the result of setting a payment password during creation. On success it asks the view
 * model for payment-pass info built from the returned ciphertext and public key. It then hands
 * each value of that query to FinishCreatePaymentPassOnChanged, together with itself and the
 * shared LiveData. On error it copies the code and message into createPaymentPassResult.
 */
package com.oplus.pay.safe.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import pay.model.PaymentPassSetData

class FinishCreatePaymentPassObserver(
    val viewModel: PreBackPaymentPassViewModel,
    val authPwdTicket: String,
    val createPaymentPassResult: MediatorLiveData<Resource<String>>,
    val owner: LifecycleOwner,
    private val safeDismissFunc: (() -> Unit),
    val paymentPassSetData: MutableLiveData<Resource<PaymentPassSetData>>
) : Observer<Resource<PaymentPassSetData>?> {
    fun handleResource(resource: Resource<PaymentPassSetData>?) {
        // A null resource has a null status and falls to the empty branch, as do loading states,
        // so nothing is published.
        when (resource?.status) {
            Status.SUCCESS -> {
                // Observed with owner, so the observer goes when the screen is destroyed. A missing
                // ciphertext or publicKey is sent as "".
                viewModel.fetchPaymentPassInfo(
                    resource.data?.ciphertext ?: "",
                    authPwdTicket,
                    resource.data?.publicKey ?: ""
                ).observe(
                    owner,
                    FinishCreatePaymentPassOnChanged(
                        viewModel,
                        resource,
                        owner,
                        createPaymentPassResult,
                        safeDismissFunc,
                        paymentPassSetData,
                        this
                    )
                )
            }
            Status.ERROR -> {
                // String templates turn a null code or message into the text "null", so the error
                // always carries two non-null strings.
                createPaymentPassResult.value =
                    Resource.errorWithCode("${resource.code}", "${resource.message}")
            }
            else -> {
            }
        }
    }

    override fun onChanged(it: Resource<PaymentPassSetData>?) {
        handleResource(it)
    }
}
