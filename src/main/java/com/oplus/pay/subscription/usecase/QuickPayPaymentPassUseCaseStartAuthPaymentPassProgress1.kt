package com.oplus.pay.subscription.usecase

import account.AccountUserInfo
import account.OpenQuickPaySourceData
import account.PwdAuthResult
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import mo.PaymentPassService
import pay.realname.RealNameTicketResponse

/**
 * Observer for the user-info query. On SUCCESS it opens the payment-password setting screen and
 * passes the result to dispatchPassAuthResultAction. On ERROR it closes the flow through the
 * cancel callback.
 */
class QuickPayPaymentPassUseCaseStartAuthPaymentPassProgress1(
    private val paymentPassHandler: PaymentPassService?,
    private val subscriptionExtra: QuickPaySubscriptionExtra?,
    private val activity: ComponentActivity,
    private val safeParam: String,
    private val realNameFunc: () -> MutableLiveData<Resource<RealNameTicketResponse>>,
    private val owner: LifecycleOwner,
    private val sourceData: OpenQuickPaySourceData?,
    private val needVerifyRealName: Boolean,
    private val supportOpenFingerPay: Boolean,
    private val authResultCallbackFunc: (PwdAuthResult, Boolean?, String?, String?) -> Unit,
    private val userCancelCallbackFunc: (String?, String?) -> Unit,
    private val loadingCallbackFunc: ((LoadingDialogType) -> Unit)?
) : (Resource<AccountUserInfo>) -> Unit {
override operator fun invoke(resource: Resource<AccountUserInfo>) {
    // LOADING and any other status are ignored, so the loading dialog stays as it is until SUCCESS
    // or ERROR arrives.
    when (resource.status) {
        Status.SUCCESS -> {
            // A missing token, user info or country code is passed as an empty string. A null
            // paymentPassHandler gives a null result, which is still dispatched.
            val startAuthPaymentPassResult = paymentPassHandler?.startPaymentPassAuth(
                activity,
                subscriptionExtra?.token ?: "",
                safeParam,
                resource.data?.userInfo ?: "",
                subscriptionExtra?.bizExt?.countryCode ?: "", realNameFunc
            )

            QuickPayPaymentPassUseCase.startPassAuthResultAction(
                owner,
                activity,
                startAuthPaymentPassResult,
                sourceData,
                resource.data?.userInfo ?: "",
                needVerifyRealName,
                supportOpenFingerPay,
                authResultCallbackFunc,
                userCancelCallbackFunc,
                loadingCallbackFunc
            )
        }
        Status.ERROR -> {
            PayLogUtil.logErrorWithTag(
                "QuickPayPaymentUseCase",
                "startAuthPaymentPassProgress#" +
                        " randomId is null code: ${resource.code}" +
                        " msg: ${resource.message}"
            )
            // Dismiss loading before reporting the cancel, so the dialog does not outlive the
            // flow.
            loadingCallbackFunc?.invoke(LoadingDialogType.DISMISS)
            userCancelCallbackFunc(resource.code, resource.message)
        }
        else -> {}
    }
}
}
