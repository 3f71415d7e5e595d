/*
 * Continues a password reset once the cipher text has been built from the fetched payment password
 * info. A non-null cipher text goes to handleResetPaymentPass with the earlier resource, and a
 * ResetPaymentPassSuccessCallback carries paymentPassSetData and the first observer forward. A
 * null cipher text stops the flow with only a log entry.
 */
package com.oplus.pay.safe.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import pay.model.PaymentPassSetData

/**
 * This is a plain (String?) -> Unit, so it can be passed as a callback and keeps every value the
 * reset step needs.
 */
class ResetPaymentPassCallback(
    private val viewModel: PreBackPaymentPassViewModel,
    private val resource: Resource<PaymentPassSetData>,
    private val owner: LifecycleOwner,
    private val resetPaymentPassResult: MediatorLiveData<Resource<String>>,
    private val safeDismissFunc: () -> Unit,
    private val paymentPassSetData: MutableLiveData<Resource<PaymentPassSetData>>,
    private val innerObserver: FinishResetPaymentPassObserver
) : (String?) -> Unit {
    override fun invoke(buildCipherText: String?) {
        if (buildCipherText != null) {
            viewModel.handleResetPaymentPass(
                resource = resource,
                buildCipherText = buildCipherText,
                owner = owner,
                resetPaymentPassResult = resetPaymentPassResult,
                safeDismissFunc = safeDismissFunc,
                callback = ResetPaymentPassSuccessCallback(
                    paymentPassSetData = paymentPassSetData,
                    innerObserver = innerObserver
                )
            )
        } else {
            // No value is posted to resetPaymentPassResult here, so anyone watching it sees no
            // change.
            PayLogUtil.logErrorWithTag("PayBackPaymentPassViewModel", "finishResetPaymentPassObserver# buildCipherText is null")
        }
    }
}
