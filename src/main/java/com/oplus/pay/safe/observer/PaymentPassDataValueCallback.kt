/*
 * Reacts to a payment-pass data result by either handing the setup flow on to the observer or
 * reporting a failure. An instance is used as a plain function value that takes a nullable
 * Resource. On success it first posts a loading resource tagged to dismiss the loading view into
 * the shared result mediator. It then calls launchPaymentPassSet with all the values captured at
 * construction, passing that same mediator so later results arrive in one place.
 */
package com.oplus.pay.safe.observer

import androidx.activity.ComponentActivity
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.safe.model.response.PassStartSettingResponse
import com.oplus.pay.safe.model.response.PaymentPassResultResponse
import pay.model.PaymentPassSetData

/**
 * The result mediator is in-projected, so this class only ever writes to it and never reads it.
 */
internal class PaymentPassDataValueCallback(
    private val paymentPassResult: MediatorLiveData<in Resource<Nothing>>,
    private val observer: PreBackPaymentPassObserver,
    private val activity: ComponentActivity,
    private val scene: String,
    private val paymentPassType: String,
    private val currency: String?,
    private val transactionText: String?,
    private val paymentPassSetData: MutableLiveData<Resource<PaymentPassSetData>>,
    private val passStartSettingResponse: MutableLiveData<Resource<PassStartSettingResponse>>,
    private val supportFingerPay: Boolean?,
) : (Resource<*>?) -> Unit {

    override fun invoke(paymentPassDataValue: Resource<*>?) {
        // A null resource, LOADING, or any other status falls to the else branch and changes
        // nothing.
        when (paymentPassDataValue?.status) {
            Status.SUCCESS -> {
                PayLogUtil.logInfoWithTag("PreBackPaymentPassObserver", "startPaymentPassDataValueObserver#SUCCESS")
                paymentPassResult.value = Resource.loading(null).apply {
                    this.code = "error_code_payment_pass_quick_pay_dismiss_loading"
                }
                observer.launchPaymentPassSet(
                    activity,
                    scene,
                    paymentPassType,
                    currency,
                    transactionText,
                    paymentPassSetData,
                    passStartSettingResponse,
                    paymentPassResult,
                    supportFingerPay
                )
            }
            Status.ERROR -> {
                PayLogUtil.logInfoWithTag("PreBackPaymentPassObserver", "startPaymentPassDataValueObserver#ERROR")
                // The string templates turn a null code or message into the text null, not an
                // empty string.
                paymentPassResult.value = Resource.errorWithCode(
                    "${paymentPassDataValue.code}",
                    "${paymentPassDataValue.message}"
                )
            }
            else -> {
                // Do nothing
            }
        }
    }
}
