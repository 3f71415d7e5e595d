/*
 * Handles the result of setting a payment password. On success it asks the view model for payment
 * password info, using the returned ciphertext, the public key and the ticket, and hands the
 * answer to a ResetPaymentPassCallback. On error it posts the code and message to
 * resetPaymentPassResult. The observer passes itself into that callback, so later steps can reach
 * it again.
 */
package com.oplus.pay.safe.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import pay.model.PaymentPassSetData

class FinishResetPaymentPassObserver(
    private val viewModel: PreBackPaymentPassViewModel,
    private val ticket: String,
    private val resetPaymentPassResult: MediatorLiveData<Resource<String>>,
    private val owner: LifecycleOwner,
    private val safeDismissFunc: () -> Unit,
    private val paymentPassSetData: MutableLiveData<Resource<PaymentPassSetData>>
):  Observer<Resource<PaymentPassSetData>> {

    /**
     * A null resource has a null status, so it falls to the empty else branch and nothing is
     * posted.
     */
    private fun handleResource(resource: Resource<PaymentPassSetData>?) {
        when(resource?.status) {
            Status.SUCCESS -> {
                // Missing ciphertext or public key are sent as empty strings. Observed with owner,
                // so the callback goes when the screen is destroyed.
                viewModel.fetchPaymentPassInfo(
                    otpCiphertext = resource.data?.ciphertext ?: "",
                    ticket = ticket,
                    publicKey = resource.data?.publicKey ?: ""
                ).observe(
                    owner,
                    ResetPaymentPassCallback(
                        viewModel = viewModel,
                        resource = resource,
                        owner = owner,
                        resetPaymentPassResult = resetPaymentPassResult,
                        safeDismissFunc = safeDismissFunc,
                        paymentPassSetData = paymentPassSetData,
                        innerObserver = this@FinishResetPaymentPassObserver
                    )
                )
            }
            Status.ERROR -> {
                // The code and message are turned into strings with toString, so a null value
                // arrives as the text "null".
                resetPaymentPassResult.setValue(Resource.errorWithCode(resource.code.toString(), resource.message.toString()))
            }
            else -> {

            }
        }
    }

    /**
     * Each emitted value goes to handleResource; LOADING and other statuses are ignored.
     */
    override fun onChanged(resource: Resource<PaymentPassSetData>?) {
        handleResource(resource)
    }
}
