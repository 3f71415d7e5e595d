/*
 * Handles the result of an account user-info lookup by either starting payment-password
 * authentication or reporting the failure back to the caller. On SUCCESS it asks the
 * PaymentPassService to start authentication and hands the resulting use case, with every
 * callback, to PreBackQuickPayPaymentPassUseCase.startPassAuthResultEntry. On ERROR it dismisses
 * the loading dialog and reports through userCancelCallbackFunc. Because the class implements a
 * function type, an instance can be passed wherever a plain lambda observer of the lookup result
 * is expected.
 */
package com.oplus.pay.subscription.ui.out.usecase

import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.usecase.LoadingDialogType
import mo.PaymentPassService
import account.AccountUserInfo
import account.OpenQuickPaySourceData
import account.PwdAuthResult
import pay.realname.RealNameTicketResponse

/*
 * 鉴权密码支付
 */
@Suppress("ktlint:standard:classname", "ktlint:standard:function-naming")
class StartAuthPaymentPassProgressCallback(
    private val paymentPassHandler: PaymentPassService?,
    private val subscriptionExtra: QuickPaySubscriptionExtra?,
    private val activity: ComponentActivity,
    private val safeParam: String,
    private val realNameFunc: () -> MutableLiveData<Resource<RealNameTicketResponse>>,
    private val owner: LifecycleOwner,
    private val sourceData: OpenQuickPaySourceData,
    private val needVerifyRealName: Boolean,
    private val supportOpenFingerPay: Boolean,
    private val authResultCallbackFunc: (authResult: PwdAuthResult,
                                         supportOpenFingerPay: Boolean,
                                         code: String,
                                         message: String) -> Unit,
    private val userCancelCallbackFunc: (code: String?, message: String?) -> Unit,
    private val loadingCallbackFunc: ((LoadingDialogType) -> Unit)?
) : (Resource<AccountUserInfo?>) -> Unit {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke(resource: Resource<AccountUserInfo?>) {
        // When PatchProxy reports that a replacement implementation handles this call, the whole
        // body is skipped and none of the callbacks fire from here.
        if (PatchProxy.proxy(arrayOf<Any?>(resource), this,
                changeQuickRedirect, false, 13541,
                arrayOf<Class<*>>(Resource::class.java), Void.TYPE
            ).isSupported
        ) {
            return
        }
        // LOADING and any other status do nothing, so the loading dialog stays as the caller left
        // it.
        when (resource.status) {
            Status.SUCCESS -> {
                // startPassAuth is null when paymentPassHandler is null, and it is still passed on
                // unchanged. Missing fields become empty strings rather than stopping the flow: a
                // null subscriptionExtra gives an orderToken of "" and a countryCode of "".
                // realNameFunc is passed without being invoked, so the real-name flow is only
                // built if the callee calls it.
                val startPassAuth =
                    paymentPassHandler?.startPaymentPassAuth(
                        contextAct = activity,
                        orderToken = subscriptionExtra?.token ?: "",
                        safeParam = safeParam,
                        userInfo = resource.data?.userInfo ?: "",
                        countryCode = subscriptionExtra?.bizExt?.countryCode ?: "",
                        buildRealNameFlow = realNameFunc
                    )

                // userInfo is read from the same resource as in the call above, so both calls
                // receive the same value.
                PreBackQuickPayPaymentPassUseCase.startPassAuthResultEntry(
                    owner = owner,
                    activity = activity,
                    authResultUseCase = startPassAuth,
                    sourceData = sourceData,
                    userInfo = resource.data?.userInfo ?: "",
                    needVerifyRealName = needVerifyRealName,
                    supportOpenFingerPay = supportOpenFingerPay,
                    authResultCallbackFunc = authResultCallbackFunc,
                    userCancelCallbackFunc = userCancelCallbackFunc,
                    loadingCallbackFunc = loadingCallbackFunc
                )
            }
            Status.ERROR -> {
                PayLogUtil.logErrorWithTag("QuickPayPaymentUseCase",
                    "startAuthPaymentPassProgress# randomId is null code: ${resource.code} msg: ${resource.message}")
                // The dialog is dismissed before the cancel callback runs, so the caller reacts
                // with no loading dialog showing.
                loadingCallbackFunc?.invoke(LoadingDialogType.DISMISS)
                userCancelCallbackFunc(resource.code, resource.message)
            }
            else -> {}
        }
    }
}
