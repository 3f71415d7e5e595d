/*
 * Handles the randomId query that comes before password creation. On SUCCESS it reads the
 * user-info field of the data as the randomId and forwards it, with every collaborator and
 * callback, to PreBackQuickPayPaymentPassUseCase.startCreatePaymentPassEntry. On ERROR it
 * dismisses loading and reports the code and message through userCancelCallbackFunc. The callback
 * parameters have the same types as the ones StartCreatePaymentPassActionCallback takes.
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
 * 查询randomId后创建支付密码
 */
class StartCreatePaymentPassProgressCallback(
    private val activity: ComponentActivity,
    private val owner: LifecycleOwner,
    private val paymentPassHandler: PaymentPassService?,
    private val subscriptionExtra: QuickPaySubscriptionExtra?,
    private val supportOpenFingerPay: Boolean?,
    private val realNameFunc: () -> MutableLiveData<Resource<RealNameTicketResponse>>,
    private val authResultCallbackFunc: (
        authResult: PwdAuthResult,
        supportOpenFingerPay: Boolean?,
        code: String,
        message: String
    ) -> Unit,
    private val sourceData: OpenQuickPaySourceData?,
    private val userCancelCallbackFunc: (code: String?, message: String?) -> Unit,
    private val loadingCallbackFunc: ((LoadingDialogType) -> Unit)?
) : (Resource<AccountUserInfo?>?) -> Unit {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke(randomIdResource: Resource<AccountUserInfo?>?) {
        // When a replacement implementation handles the call, nothing below runs and no callback
        // fires.
        if (PatchProxy.proxy(
                arrayOf<Any?>(randomIdResource), this,
                changeQuickRedirect, false, 13547, arrayOf<Class<*>>(Resource::class.java), Void.TYPE
            ).isSupported
        ) {
            return
        }
        // A null resource has a null status, so it falls through to the no-op else branch, as
        // LOADING does.
        when (randomIdResource?.status) {
            Status.SUCCESS -> {
                PayLogUtil.logInfoWithTag("QuickPayPaymentUseCase", "queryRandomId#randomId SUCCESS")
                // A null data or userInfo yields a randomId of "", and password creation still
                // starts with that empty value. realNameFunc is forwarded without being invoked.
                PreBackQuickPayPaymentPassUseCase.startCreatePaymentPassEntry(
                    activity = activity,
                    owner = owner,
                    paymentPassHandler = paymentPassHandler,
                    subscriptionExtra = subscriptionExtra,
                    randomId = randomIdResource?.data?.userInfo ?: "",
                    supportOpenFingerPay = supportOpenFingerPay,
                    realNameFunc = realNameFunc,
                    authResultCallbackFunc = authResultCallbackFunc,
                    sourceData = sourceData,
                    userCancelCallbackFunc = userCancelCallbackFunc,
                    loadingCallbackFunc = loadingCallbackFunc
                )
            }
            Status.ERROR -> {
                // This is logged at info level even though it is the error path. The code and
                // message are passed on unchanged and may be null.
                PayLogUtil.logInfoWithTag("QuickPayPaymentUseCase", "queryRandomId#randomId ERROR")
                loadingCallbackFunc?.invoke(LoadingDialogType.DISMISS)
                userCancelCallbackFunc(
                    randomIdResource?.code,
                    randomIdResource?.message
                )
            }
            else -> {}
        }
    }
}
