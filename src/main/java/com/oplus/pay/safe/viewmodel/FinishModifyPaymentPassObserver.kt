/*
 * Same flow as the create observer, but for changing the password. A successful set result
 * triggers fetchPaymentPassInfo, whose values go to FinishModifyPaymentPassOnChanged with
 * authPwdTicket and this observer. An error result is copied into modifyPaymentPassResult.
 */
package com.oplus.pay.safe.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import pay.model.PaymentPassSetData

/**
 * Registered on paymentPassSetData. FinishModifyPaymentPassRemoveObservers later removes this same
 * instance, so it must be the object that was passed to observe.
 */
class FinishModifyPaymentPassObserver(
    val viewModel: PreBackPaymentPassViewModel,
    val authPwdTicket: String,
    val modifyPaymentPassResult: MediatorLiveData<Resource<String>>,
    val cipherText: String,
    val owner: LifecycleOwner,
    private val safeDismissFunc: (() -> Unit),
    val paymentPassSetData: MutableLiveData<Resource<PaymentPassSetData>>

) : Observer<Resource<PaymentPassSetData>?> {
    fun handleResource(it: Resource<PaymentPassSetData>?) {
        // A null input, and any status other than success or error, is ignored.
        when (it?.status) {
            Status.SUCCESS -> {
                // Observed with owner, so the observer goes when the screen is destroyed. An absent
                // ciphertext or publicKey is sent as "".
                viewModel.fetchPaymentPassInfo(
                    it.data?.ciphertext ?: "",
                    authPwdTicket,
                    it.data?.publicKey ?: ""
                ).observe(
                    owner,
                    FinishModifyPaymentPassOnChanged(
                        viewModel,
                        it,
                        authPwdTicket,
                        owner,
                        modifyPaymentPassResult,
                        safeDismissFunc,
                        paymentPassSetData,
                        this
                    )
                )
            }
            Status.ERROR -> {
                // A null code or message becomes the literal text "null" through the string
                // template.
                modifyPaymentPassResult.value =
                    Resource.errorWithCode("${it.code}", "${it.message}")
            }
            else -> {
            }
        }
    }

    override fun onChanged(it: Resource<PaymentPassSetData>?) {
        handleResource(it)
    }
}
