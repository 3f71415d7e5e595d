/*
 * Watches the payment-pass set data and drives the auth step. On success it posts a loading state
 * with a quick-pay loading code to the shared result LiveData. It then asks the view model for a
 * token built from the ciphertext, verify param, public key and challenge, and observes that token
 * with the lifecycle owner. The inner observer hands the original resource, the token and the
 * callbacks to handleAuthPaymentPass, including one that detaches this outer observer from
 * paymentPassSetData. On error the code and message are copied into an error resource, and any
 * other status, or a null resource, is ignored.
 */
package com.oplus.pay.safe.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.safe.model.PaymentPassViewContent
import com.oplus.pay.safe.model.response.PassStartSettingResponse
import com.oplus.pay.safe.model.response.PaymentPassResultResponse
import pay.model.PaymentPassSetData

/**
 * 认证支付密码结果观察者
 */
class PreBackFinishAuthPaymentPassObserver(
        private val paymentPassResultResponse: MediatorLiveData<Resource<PaymentPassResultResponse>>,
        private val viewModel: PreBackPaymentPassViewModel,
        private val verifyParam: String,
        private val safeParam: String,
        private val scene: String?,
        private val owner: LifecycleOwner,
        private val safeDismissFunc: (() -> Unit),
        private val clearDataFunc: (() -> Unit),
        private val updateStartAuthPaymentPassFunc: (response: Resource<PassStartSettingResponse>) -> Unit,
        private val updatePaymentPassView: (PaymentPassViewContent) -> Unit,
        private val showErrorTipsFunc: (Int, Int) -> Unit,
        private val paymentPassSetData: MutableLiveData<Resource<PaymentPassSetData>>) : Observer<Resource<PaymentPassSetData>> {

    override fun onChanged(resource: Resource<PaymentPassSetData>?) {
        handleResource(resource)
    }

    private fun handleResource(resource: Resource<PaymentPassSetData>?){
        when (resource?.status) {
            Status.SUCCESS -> {
                PayLogUtil.logInfoWithTag(
                        "PayBackPaymentPassViewModel",
                        "finishAuthPaymentPassObserver#SUCCESS"
                )
                // The loading state is posted before the token request, so the screen shows
                // loading while the token is built.
                paymentPassResultResponse.value = Resource.loading<PaymentPassResultResponse>(null)
                    .apply { code = "error_code_payment_pass_quick_pay_show_loading" }
                // A missing ciphertext, public key or challenge becomes an empty string rather
                // than stopping the flow.
                val buildCipherText = viewModel.fetchPaymentPassToken(resource.data?.ciphertext
                        ?: "", verifyParam, resource.data?.publicKey ?: "", resource.data?.challenge ?: "")
                // Observed with owner, so the token observer goes when the screen is destroyed.
                buildCipherText.observe(owner, FinishAuthPaymentPassGetT(resource))
            }
            Status.ERROR -> {
                PayLogUtil.logInfoWithTag("PayBackPaymentPassViewModel",
                        "finishAuthPaymentPassObserver#ERROR code = ${resource.code}, msg = ${resource.message}")
                // Both values go through toString, so a null code or message becomes the text
                // "null".
                paymentPassResultResponse.value = Resource.errorWithCode(resource.code.toString(),
                        resource.message.toString())
            }
            else -> {

            }
        }
    }

    /**
     * 观察签名结果，并把认证返回的数据继续传给支付密码处理逻辑
     */
    inner class FinishAuthPaymentPassGetT(private val resource: Resource<PaymentPassSetData>) : Observer<String?>{

        override fun onChanged(t: String?) {
            // Only a non-null token moves on; a null one is just logged and nothing is posted
            // here, so the earlier loading state is left as it was.
            t?.let { t ->
                viewModel.handleAuthPaymentPass(resource, safeParam, t, scene, owner, paymentPassResultResponse, safeDismissFunc, clearDataFunc,
                        updateStartAuthPaymentPassFunc, updatePaymentPassView, ::removeObservers, showErrorTipsFunc)
            } ?: kotlin.run {
                PayLogUtil.logErrorWithTag("PayBackPaymentPassViewModel", "signatureText is null")
            }
        }

        /**
         * Passed to the view model as a callback. It removes the outer observer, not this inner
         * one, so later changes to paymentPassSetData no longer start the auth step.
         */
        private fun removeObservers(){
            PayLogUtil.logErrorWithTag("PayBackPaymentPassViewModel", "paymentPassSetData.removeObservers")
            paymentPassSetData.removeObserver(this@PreBackFinishAuthPaymentPassObserver)
        }
    }
}
