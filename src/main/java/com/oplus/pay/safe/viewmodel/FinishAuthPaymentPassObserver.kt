/*
 * Handles the result of a payment password step and, on success, chains a second request before
 * finishing authorization. A SUCCESS resource first puts paymentPassResultResponse into a coded
 * loading state. It then asks the view model for a signature text built from the ciphertext,
 * public key and challenge, and passes that text with every captured callback to
 * viewModel.finishAuthPaymentPass. An ERROR resource copies its code and message into the same
 * MediatorLiveData, which is the state shared with the view model. A null resource, or any other
 * status, changes nothing.
 */
package com.oplus.pay.safe.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.safe.model.response.PassStartSettingResponse
import com.oplus.pay.safe.model.response.PaymentPassResultResponse
import pay.model.PaymentPassSetData

/**
 * Used as a plain function value, so it can be handed anywhere a callback of this type is
 * expected.
 */
internal class FinishAuthPaymentPassObserver(
    private val paymentPassResultResponse: MediatorLiveData<Resource<PaymentPassResultResponse>>,
    private val viewModel: PaymentPassViewModel,
    private val randomId: String,
    private val owner: LifecycleOwner,
    private val safeParam: String,
    private val scene: String,
    private val safeDismissFunc: (() -> Unit)?,
    private val clearDataFunc: () -> Unit,
    private val updateStartAuthPaymentPassFunc: (Resource<PassStartSettingResponse>) -> Unit
) : (Resource<PaymentPassSetData>?) -> Unit {
    override fun invoke(resource: Resource<PaymentPassSetData>?) {
        // A null resource gives a null status and falls into the empty else branch.
        when (resource?.status) {
            Status.SUCCESS -> {
                PayLogUtil.logInfoWithTag(
                    "PaymentPassViewModel",
                    "finishAuthPaymentPassObserver#SUCCESS"
                )
                // A loading state whose code tells the page to show the quick pay loading view
                paymentPassResultResponse.value = Resource.loading<PaymentPassResultResponse>(null)
                    .apply { code = "error_code_payment_pass_quick_pay_show_loading" }

                // Any missing field is sent as an empty string rather than skipping the request.
                val encryptKey: LiveData<String> = viewModel.modifyPaymentPassRequest(
                    resource?.data?.ciphertext ?: "",
                    randomId,
                    resource?.data?.publicKey ?: "",
                    resource?.data?.challenge ?: ""
                )

                // Observing with owner means the block runs only while owner is active. It runs
                // again for each later value, so each non-null value triggers another
                // finishAuthPaymentPass call.
                encryptKey.observe(owner) { signatureText: String? ->
                    if (signatureText != null) {
                        // resource cannot be null here, because its status matched SUCCESS.
                        viewModel.finishAuthPaymentPass(
                            resource!!,
                            safeParam,
                            signatureText,
                            scene,
                            owner,
                            paymentPassResultResponse,
                            safeDismissFunc,
                            clearDataFunc,
                            updateStartAuthPaymentPassFunc
                        )
                    } else {
                        // A null signature is only logged, so paymentPassResultResponse stays in
                        // the loading state set above.
                        PayLogUtil.logErrorWithTag(
                            "PaymentPassViewModel",
                            "signatureText is null"
                        )
                    }
                }
            }

            Status.ERROR -> {
                PayLogUtil.logInfoWithTag(
                    "PaymentPassViewModel",
                    "finishAuthPaymentPassObserver#ERROR code = ${resource?.code}, msg = ${resource?.message}"
                )
                // String templates turn a null code or message into the text "null", so the error
                // resource always carries two strings.
                paymentPassResultResponse.value =
                    Resource.errorWithCode("${resource?.code}", "${resource?.message}")
            }

            else -> {
            }
        }
    }

}
