/*
 * Continues payment-pass authentication once the start-setting request answers. On success it
 * shares the response with the optional update callback and stamps the token and country code onto
 * its data. It then registers the view model's finish observer on two fresh LiveData holders and
 * starts the data-value observer on those same holders; publishing the response afterwards drives
 * both. Every path writes to the same auth result mediator, which therefore carries loading, error
 * and final results alike.
 */
package com.oplus.pay.safe.observer

import androidx.activity.ComponentActivity
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.safe.model.PaymentPassSceneStatus
import com.oplus.pay.safe.model.response.PassStartSettingResponse
import com.oplus.pay.safe.model.PaymentPassViewContent
import com.oplus.pay.safe.model.response.PaymentPassResultResponse
import pay.model.PaymentPassSetData

/**
 * updateStartAuthPaymentPassFunc may be null; both direct calls to it use a safe call.
 */
internal class StartPaymentPassAuthCallback(
    private val updateStartAuthPaymentPassFunc: ((Resource<PassStartSettingResponse>?) -> Unit)?,
    private val observer: PreBackPaymentPassObserver,
    private val activity: ComponentActivity,
    private val authPaymentPassResult: MediatorLiveData<Resource<PaymentPassResultResponse>>,
    private val safeParam: String?,
    private val randomId: String,
    private val scene: String,
    private val currency: String?,
    private val transactionText: String?,
    private val supportFingerPay: Boolean?,
    private val token: String?,
    private val countryCode: String,
) : (Resource<PassStartSettingResponse>?) -> Unit {

    override fun invoke(passStartSettingResponse: Resource<PassStartSettingResponse>?) {
        when (passStartSettingResponse?.status) {
            Status.SUCCESS -> {
                PayLogUtil.logInfoWithTag("PreBackPaymentPassObserver", "startPaymentPassAuth#SUCCESS")
                // The update callback sees the response before the token and country code are
                // written onto its data object.
                updateStartAuthPaymentPassFunc?.invoke(passStartSettingResponse)
                passStartSettingResponse.data?.token = token
                passStartSettingResponse.data?.countryCode = countryCode

                // Both holders start null and are created anew on each success, so each
                // authentication attempt gets its own observer chain.
                val paymentPassDataValue = MutableLiveData<Resource<PassStartSettingResponse>>(null)
                val passInitPassResponse = MutableLiveData<Resource<PaymentPassSetData>>(null)
                // If the observer has no view model, this registration is skipped, but the
                // data-value observer below is still started.
                observer._viewModel?.finishAuthPaymentPassObserver(
                    owner = activity,
                    paymentPassSetData = passInitPassResponse,
                    paymentPassResultResponse = authPaymentPassResult,
                    safeParam = safeParam.orEmpty(),
                    randomId = randomId,
                    scene = scene,
                    safeDismissFunc = StartPaymentPassAuthFinishAction(observer),
                    clearDataFunc = NoOpAction,
                    updateStartAuthPaymentPassFunc = updateStartAuthPaymentPassFunc,
                    updatePaymentPassView = { viewContent: PaymentPassViewContent ->
                        PayLogUtil.logInfoWithTag("PreBackPaymentPassObserver", "updatePaymentPassView called via Observer for Auth: ${viewContent.state}")
                        observer.sendPassDataViewContent(viewContent)
                    },
                    showErrorTipsFunc = { state: Int, errorCode: Int ->
                        PayLogUtil.logInfoWithTag("PreBackPaymentPassObserver", "updatePaymentPassView showErrorTipsFunc")
                        observer.sendPassDataViewErrorTips(state, errorCode)
                        authPaymentPassResult.value = Resource.loading(null).apply {
                            // An error tip also dismisses loading on the auth result, so the
                            // caller stops waiting even though no error resource is posted.
                            this.code = "error_code_payment_pass_quick_pay_dismiss_loading"
                        }
                    }
                )

                // The passInitPassResponse holder is shared with the finish observer above, which
                // links the two stages; the auth scene value marks this run as authentication.
                observer.startPaymentPassDataValueObserver(
                    activity = activity,
                    actionType = scene,
                    activityName = PaymentPassSceneStatus.AUTH_PASS_TYPE.value,
                    startSettingResponseData = paymentPassDataValue,
                    changPayPassResponseData = passInitPassResponse,
                    mediatorLiveData = authPaymentPassResult,
                    imei = currency,
                    ticket = transactionText,
                    supportFingerPay = supportFingerPay
                )
                // Publishing the response last starts the chain with both observers already
                // attached.
                paymentPassDataValue.value = passStartSettingResponse
            }
            Status.ERROR -> {
                PayLogUtil.logInfoWithTag("PreBackPaymentPassObserver", "startPaymentPassAuth#ERROR")
                // On failure the update callback receives null instead of a response.
                updateStartAuthPaymentPassFunc?.invoke(null)
                // A null code or message becomes the text null through the templates.
                authPaymentPassResult.value = Resource.errorWithCode(
                    "${passStartSettingResponse.code}",
                    "${passStartSettingResponse.message}"
                )
            }
            else -> {
                // Do nothing
            }
        }
    }
}
