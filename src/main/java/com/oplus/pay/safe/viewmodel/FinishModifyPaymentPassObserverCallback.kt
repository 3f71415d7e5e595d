/*
 * Receives the cipher text for a modified payment password. When the text is present, it passes it
 * on to viewModel.finishModifyPaymentPass with the setup data, the captured authPwdTicket, owner,
 * result LiveData and dismiss callback.
 */
package com.oplus.pay.safe.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import pay.model.PaymentPassSetData

internal class FinishModifyPaymentPassObserverCallback(
    private val viewModel: PaymentPassViewModel,
    private val passSetData: Resource<PaymentPassSetData>,
    private val authPwdTicket: String,
    private val owner: LifecycleOwner,
    private val modifyPaymentPassResult: MediatorLiveData<Resource<String>>,
    private val safeDismissFunc: (() -> Unit)?
) : (String?) -> Unit {
    override fun invoke(cipherText: String?) {
        if (cipherText != null) {
            // authPwdTicket is fixed at construction and reused for every call this callback
            // makes.
            viewModel.finishModifyPaymentPass(
                passSetData,
                cipherText,
                authPwdTicket,
                owner,
                modifyPaymentPassResult,
                safeDismissFunc
            )
        } else {
            // A null cipher text is only logged, leaving modifyPaymentPassResult unchanged, so
            // nothing tells the page this step ended.
            PayLogUtil.logErrorWithTag(
                "PaymentPassViewModel",
                "finishModifyPaymentPassObserver#cipherText is null"
            )
        }
    }
}
