/*
 * Receives the ticket emitted by fetchPaymentPassInfo in the modify flow. A non-null ticket is
 * passed with the original set result to handleModifyPaymentPass, together with a callback that
 * can detach the observer on paymentPassSetData. A null ticket is only logged.
 */
package com.oplus.pay.safe.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import pay.model.PaymentPassSetData

class FinishModifyPaymentPassOnChanged(
    private val viewModel: PreBackPaymentPassViewModel,
    private val resource: Resource<PaymentPassSetData>,
    private val authPwdTicket: String,
    private val owner: LifecycleOwner,
    private val modifyPaymentPassResult: MediatorLiveData<Resource<String>>,
    private val safeDismissFunc: () -> Unit,
    private val paymentPassSetData: MutableLiveData<Resource<PaymentPassSetData>>,
    private val innerObserver: FinishModifyPaymentPassObserver
) : Function1<String?, Unit> {
    override fun invoke(ticket: String?) {
        when {
            // The removal callback is built fresh for each ticket but points at the same
            // innerObserver instance that was registered.
            ticket != null -> viewModel.handleModifyPaymentPass(
                resource,
                ticket,
                authPwdTicket,
                owner,
                modifyPaymentPassResult,
                safeDismissFunc,
                FinishModifyPaymentPassRemoveObservers(
                    paymentPassSetData,
                    innerObserver
                )
            )
            else -> {
                // Nothing is written to modifyPaymentPassResult here, so its observers see no
                // outcome for a null ticket.
                PayLogUtil.logErrorWithTag(
                    "PayBackPaymentPassViewModel",
                    "finishModifyPaymentPassObserver#cipherText is null"
                )
            }
        }
    }
}
