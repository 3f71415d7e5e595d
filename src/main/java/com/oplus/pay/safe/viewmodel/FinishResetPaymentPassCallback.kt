/*
 * Acts as a function that takes a nullable cipher text and uses it to complete a payment-pass
 * reset: a non-null value goes to viewModel.finishResetPaymentPass, along with the resource,
 * owner, result holder and dismiss function fixed at construction.
 */
package com.oplus.pay.safe.viewmodel

import androidx.lifecycle.e0_2
import androidx.lifecycle.y
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import pay.model.PaymentPassSetData

class FinishResetPaymentPassCallback(
    private val viewModel: PaymentPassViewModel,
    private val resource: Resource<PaymentPassSetData>,
    private val owner: y,
    private val resetPaymentPassResult: e0_2<Resource<String>>,
    private val safeDismissFunc: () -> Unit,
) : (String?) -> Unit {

    override fun invoke(buildCipherText: String?) {
        if (buildCipherText != null) {
            viewModel.finishResetPaymentPass(
                resource,
                buildCipherText,
                owner,
                resetPaymentPassResult,
                safeDismissFunc
            )
        } else {
            // On null, only an error is logged, and this class does not call safeDismissFunc.
            PayLogUtil.logErrorWithTag(
                "PaymentPassViewModel",
                "finishResetPaymentPassObserver# buildCipherText is null"
            )
        }
    }
}
