/*
 * Reacts to each emission of the create-password LiveData. On SUCCESS it stops observing, uploads
 * a success trace, and hands the password ticket, randomId and sourceData to
 * authResultCallbackFunc before signalling createPassDoneCallbackFunc. On ERROR it dismisses
 * loading, uploads the code, and then sends the error down one of three paths: quick-pay error
 * codes become a user cancel, failed asset checks may show a safe tip, and any other error shows a
 * toast. On LOADING, certain intermediate codes dismiss the dialog, and a fingerprint cancel is
 * treated as a user cancel. The LiveData being observed is passed into the constructor so this
 * callback can detach itself.
 */
package com.oplus.pay.subscription.ui.out.usecase

import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.monitor.api.model.TransactionConfirmationStatusCodes
import com.oplus.pay.safe.SafeCodeChecker
import com.oplus.pay.subscription.AssetsHelper
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.usecase.LoadingDialogType
import app.widget.ErrorMessageHelper
import payment.PayErrorCodes
import account.OpenQuickPaySourceData
import account.PwdAuthResult

/*
 * 创建支付密码结果处理
 */
@Suppress("ktlint:standard:class-naming")
class StartCreatePaymentPassActionCallback(
    private val startCreatePassResult: LiveData<Resource<String>>,
    private val owner: LifecycleOwner,
    private val subscriptionExtra: QuickPaySubscriptionExtra?,
    private val authResultCallbackFunc: (
        authResult: PwdAuthResult,
        supportOpenFingerPay: Boolean?,
        code: String,
        message: String
    ) -> Unit,
    private val randomId: String,
    private val sourceData: OpenQuickPaySourceData?,
    private val supportOpenFingerPay: Boolean?,
    private val loadingCallbackFunc: ((LoadingDialogType) -> Unit)?,
    private val userCancelCallbackFunc: (code: String?, message: String?) -> Unit,
    private val activity: ComponentActivity
) : (Resource<String>?) -> Unit {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * A null result has a null status, so it reaches the else branch and does nothing.
     */
    override fun invoke(createPassResult: Resource<String>?) {
        if (PatchProxy.proxy(arrayOf<Any?>(createPassResult), this,
                changeQuickRedirect, false, 13545,
                arrayOf<Class<*>>(Resource::class.java), Void.TYPE
            ).isSupported
        ) {
            return
        }
        when (createPassResult?.status) {
            Status.SUCCESS -> {
                PayLogUtil.logInfoWithTag("QuickPayPaymentUseCase", "startCreatePaymentPassProgress#SUCCESS")
                // This removes every observer that owner registered on this LiveData, not only
                // this one, so later emissions cannot run the success path again.
                startCreatePassResult.removeObservers(owner)
                // The third argument is "1" on both paths. The fourth is "success" here, and on
                // errors it is the error code, or "cancel" when that code is null.
                PreBackOpenQuickPayUseCase.uploadResultTrace(
                    subscriptionExtra?.bizExt?.pkgNameByBusiness ?: "",
                    subscriptionExtra?.token ?: "", "1",
                    "success"
                )
                // pwdTicket is the resource's data and may be null. The message is always empty on
                // this path.
                authResultCallbackFunc(
                    PwdAuthResult(
                        pwdTicket = createPassResult?.data,
                        randomId = randomId,
                        sourceData = sourceData
                    ),
                    supportOpenFingerPay,
                    TransactionConfirmationStatusCodes.CODE_02_004_0014.statusCode, ""
                )

                // This runs after authResultCallbackFunc, so the caller already holds the ticket
                // when the done callback fires.
                sourceData?.createPassDoneCallbackFunc?.invoke()
            }
            Status.ERROR -> {
                // The dialog is dismissed first, so it closes on every error path, including the
                // ones that return early below.
                loadingCallbackFunc?.invoke(LoadingDialogType.DISMISS)
                PreBackOpenQuickPayUseCase.uploadResultTrace(
                    subscriptionExtra?.bizExt?.pkgNameByBusiness ?: "",
                    subscriptionExtra?.token ?: "", "1",
                    createPassResult?.code ?: "cancel"
                )
                PayLogUtil.logErrorWithTag(
                    "QuickPayPaymentUseCase", "startCreatePaymentPassProgress#code: ${createPassResult?.code}" +
                        " msg: ${createPassResult?.message}"
                )
                // A null code is checked as "". Returning here skips both the safe tip and the
                // toast.
                if (SafeCodeChecker.isQuickPayErrorCode(createPassResult?.code ?: "")) {
                    userCancelCallbackFunc(createPassResult?.code, createPassResult?.message)
                    return
                }

                // The safe tip is only considered when the asset check fails. The code is passed
                // as channel and the message as packageName. paymentInfoToken is "0" for a null or
                // empty token and "1" otherwise, and finishActivity false keeps the activity open.
                // A true result returns early, so no toast is shown.
                if (!AssetsHelper.checkAssetsAvailable(createPassResult?.code)) {
                    if (
                        PreBackOpenQuickPayUseCase.checkSafeTip(
                        activity = activity,
                        channel = createPassResult?.code,
                        packageName = createPassResult?.message,
                        orderInfo = null,
                        paymentInfoToken = if (subscriptionExtra?.token.isNullOrEmpty()) {
                            "0"
                        } else {
                            "1"
                        },
                        finishActivity = false
                    )
                    ) {
                        return
                    }
                }
                // Errors that reach this point never call userCancelCallbackFunc. If the message
                // is null or empty, nothing is shown at all.
                if (!createPassResult?.message.isNullOrEmpty()) {
                    ErrorMessageHelper.showErrorToast(createPassResult?.code, createPassResult?.message, PayErrorCodes.getCodes())
                }
            }
            Status.LOADING -> {
                PayLogUtil.logInfoWithTag(
                    "QuickPayPaymentUseCase", "startCreatePaymentPassProgress#LOADING:" +
                        createPassResult?.code
                )
                // The two checks run independently, so a code matching both dismisses the dialog
                // twice. The observer stays attached, so a later SUCCESS or ERROR is still
                // handled.
                if (PreBackOpenQuickPayUseCase.isDismissLoadingError(createPassResult?.code)) {
                    loadingCallbackFunc?.invoke(LoadingDialogType.DISMISS)
                }
                if (PreBackOpenQuickPayUseCase.isFingerprintCancel(createPassResult?.code)) {
                    loadingCallbackFunc?.invoke(LoadingDialogType.DISMISS)
                    userCancelCallbackFunc(createPassResult?.code, createPassResult?.message)
                }
            }
            else -> {}
        }
    }
}
