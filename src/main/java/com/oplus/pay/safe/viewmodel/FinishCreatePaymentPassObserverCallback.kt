/*
 * Receives the cipher text built for a new payment password. When the text is present, it forwards
 * it with the setup data, owner, result LiveData and dismiss callback to
 * viewModel.finishCreatePaymentPass.
 */
package com.oplus.pay.safe.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import pay.model.PaymentPassSetData

internal class FinishCreatePaymentPassObserverCallback(
    private val viewModel: PaymentPassViewModel,
    private val passSetData: Resource<PaymentPassSetData>,
    private val owner: LifecycleOwner,
    private val createPaymentPassResult: MediatorLiveData<Resource<String>>,
    private val safeDismissFunc: (() -> Unit)?
) : (String?) -> Unit {

    override fun invoke(cipherText: String?) {
        if (cipherText != null) {
            viewModel.finishCreatePaymentPass(
                passSetData,
                cipherText,
                owner,
                createPaymentPassResult,
                safeDismissFunc
            )
        } else {
            // A null cipher text is only logged. createPaymentPassResult is not updated, so
            // observers get no success or error from this step.
            PayLogUtil.logErrorWithTag("PaymentPassViewModel", "buildCipherText is null ")
        }
    }
}
