/*
 * Used as a function value that receives the encrypted password text. A non-null text, together
 * with the stored set data and callbacks, goes to handleCreatePaymentPass along with a callback
 * that detaches innerObserver. A null text is only logged.
 */
package com.oplus.pay.safe.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import pay.model.PaymentPassSetData

/**
 * 观察加密后的密码文本，并继续创建支付密码
 */
class PreBackFinishCreatePaymentPassObserverCallback(
        private val viewModel: PreBackPaymentPassViewModel,
        private val passSetData: Resource<PaymentPassSetData>,
        private val owner: LifecycleOwner,
        private val createPaymentPassResult: MediatorLiveData<Resource<String>>,
        private val safeDismissFunc: (() -> Unit)?,
        private val paymentPassSetData: MutableLiveData<Resource<PaymentPassSetData>>,
        private val innerObserver: FinishCreatePaymentPassObserver) : (String?) -> Unit{

    override fun invoke(password: String?) {
        password?.let {
            viewModel.handleCreatePaymentPass(passSetData, it, owner,
                    createPaymentPassResult, safeDismissFunc, null, ::removeInnerObserver)
        }?: kotlin.run{
            PayLogUtil.logErrorWithTag("PayBackPaymentPassViewModel", "buildCipherText is null ")
        }
    }

    /**
     * Removes only the innerObserver given at construction; any other observers on
     * paymentPassSetData stay attached.
     */
    private fun removeInnerObserver(){
        paymentPassSetData.removeObserver(innerObserver)
    }
}
