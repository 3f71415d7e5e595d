package com.oplus.pay.safe.viewmodel

import androidx.lifecycle.MediatorLiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.safe.model.response.PassResultResponse
import pay.model.PaymentPassSetData

/**
 * 完成创建支付密码的观察者
 */
class FinishCreatePaymentPassAction(private val createPaymentPassResult: MediatorLiveData<Resource<String>>,
                                    private val passSetData: Resource<PaymentPassSetData>,
                                    private val safeDismissFunc: (() -> Unit)?,
                                    private val removeObserversFunc: (() -> Unit)?) : (Resource<PassResultResponse>?) -> Unit {

    override fun invoke(response: Resource<PassResultResponse>?) {
        when (response?.status) {
            Status.SUCCESS -> {
                // The ticket comes from passSetData, not from the response, and may be null.
                createPaymentPassResult.value =
                        Resource.success<String>(passSetData.data?.pTicket)
                // Both callbacks are optional; the dialog is dismissed before the observers are
                // removed.
                safeDismissFunc?.let { it() }
                removeObserversFunc?.let { it() }
            }
            Status.ERROR -> {
                // On error the observers stay attached, so a later emission is still handled.
                createPaymentPassResult.value = Resource.errorWithCode(response.code.toString(),
                        response.message.toString())
            }
            else -> {
            }
        }
    }
}
