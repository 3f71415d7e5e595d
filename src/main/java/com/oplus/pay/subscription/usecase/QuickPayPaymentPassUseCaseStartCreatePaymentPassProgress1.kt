package com.oplus.pay.subscription.usecase

import account.AccountUserInfo
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import mo.PaymentPassService
import pay.realname.RealNameTicketResponse
import account.OpenQuickPaySourceData
import account.PwdAuthResult

/**
 * Observer for the random-id query that precedes creating a payment password. SUCCESS forwards the
 * returned userInfo, or an empty string when it is absent, to
 * dispatchStartCreatePaymentPassAction.
 */
class QuickPayPaymentPassUseCaseStartCreatePaymentPassProgress1(
    private val activity: ComponentActivity,
    private val owner: LifecycleOwner,
    private val paymentPassHandler: PaymentPassService?,
    private val subscriptionExtra: QuickPaySubscriptionExtra?,
    private val supportOpenFingerPay: Boolean?,
    private val realNameFunc: () -> MutableLiveData<Resource<RealNameTicketResponse>>,
    private val authResultCallbackFunc: (PwdAuthResult, Boolean?, String?, String?) -> Unit,
    private val sourceData: OpenQuickPaySourceData?,
    private val userCancelCallbackFunc: (String?, String?) -> Unit,
    private val loadingCallbackFunc: ((LoadingDialogType) -> Unit)?
) : (Resource<AccountUserInfo>?) -> Unit {
override operator fun invoke(resource: Resource<AccountUserInfo>?) {
    // A null resource, LOADING or any other status is ignored.
    when (resource?.status) {
        Status.SUCCESS -> {
            PayLogUtil.logInfoWithTag("QuickPayPaymentUseCase", "queryRandomId#randomId SUCCESS")
            QuickPayPaymentPassUseCase.startCreatePaymentPassAction(
                activity,
                owner,
                paymentPassHandler,
                subscriptionExtra,
                resource.data?.userInfo ?: "",
                supportOpenFingerPay,
                realNameFunc,
                authResultCallbackFunc,
                sourceData,
                userCancelCallbackFunc,
                loadingCallbackFunc
            )
        }
        Status.ERROR -> {
            PayLogUtil.logInfoWithTag("QuickPayPaymentUseCase", "queryRandomId#randomId ERROR")
            // Dismiss loading first, then hand the code and message to the cancel callback.
            loadingCallbackFunc?.invoke(LoadingDialogType.DISMISS)
            userCancelCallbackFunc(resource.code, resource.message)
        }
        else -> {}
    }
}
}
