package com.oplus.pay.subscription.usecase

import account.OpenQuickPaySourceData
import account.PwdAuthResult
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.monitor.api.model.TransactionConfirmationStatusCodes
import com.oplus.pay.safe.SafeCodeChecker
import com.oplus.pay.subscription.AssetsHelper
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import app.widget.ErrorMessageHelper
import payment.PayErrorCodes

/**
 * @param: userCancelCallbackFunc 用户取消支付密码结果回调
 * @param: authResultCallbackFunc 支付密码返回结果回调
 */
class QuickPayPaymentPassUseCaseStartCreatePaymentPassAction1(
    private val startCreatePassResult: LiveData<Resource<String>>,
    private val owner: LifecycleOwner,
    private val subscriptionExtra: QuickPaySubscriptionExtra?,
    private val authResultCallbackFunc: (PwdAuthResult, Boolean?, String?, String?) -> Unit,
    private val randomId: String,
    private val sourceData: OpenQuickPaySourceData?,
    private val supportOpenFingerPay: Boolean?,
    private val loadingCallbackFunc: ((LoadingDialogType) -> Unit)?,
    private val userCancelCallbackFunc: (String?, String?) -> Unit,
    private val activity: ComponentActivity
) : (Resource<String>?) -> Unit {
/**
 * resource may be null. A null status falls to the else branch and is ignored.
 */
override operator fun invoke(resource: Resource<String>?) {
    when (resource?.status) {
        Status.ERROR -> {
            val pkgName = subscriptionExtra?.bizExt?.pkgNameByBusiness ?: ""
            val token = subscriptionExtra?.token ?: ""
            loadingCallbackFunc?.invoke(LoadingDialogType.DISMISS)
            // Tracks the error code, or "cancel" when the code is null.
            OpenQuickPayUseCase.trackResult(
                pkgName,
                token,
                "1",
                resource.code ?: "cancel"
            )
            PayLogUtil.logErrorWithTag(
                "QuickPayPaymentUseCase",
                "startCreatePaymentPassProgress#code: ${resource.code} msg: ${resource.message}"
            )
            // Quick-pay error codes end here through the cancel callback and skip the safe tip and
            // the toast below.
            if (SafeCodeChecker.isQuickPayErrorCode(resource.code ?: "")) {
                userCancelCallbackFunc(resource.code, resource.message)
                return
            }
            // For these codes checkSafeTip may handle the error itself. When it returns true, no
            // toast follows. isReOpen is "1" only when a token is present. showErrorToast is false
            // so that checkSafeTip does not show its own toast.
            if (!AssetsHelper.checkAssetsAvailable(resource.code)) {
                if (OpenQuickPayUseCase.checkSafeTip(
                        activity,
                        resource.code,
                        resource.message,
                        null,
                        processToken = if (subscriptionExtra?.token.isNullOrEmpty()) {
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
            // A toast is shown only for a non-empty message. On this path the cancel callback is
            // never invoked.
            if (resource.message?.isNotEmpty() == true) {
                ErrorMessageHelper.showErrorToast(
                    resource.code, resource.message, PayErrorCodes.getCodes()
                )
            }
        }
        Status.LOADING -> {
            PayLogUtil.logInfoWithTag(
                "QuickPayPaymentUseCase",
                "startCreatePaymentPassProgress#LOADING:${resource.code}"
            )
            // Some LOADING codes only end the spinner. A captcha cancel also ends the whole flow
            // through the cancel callback.
            if (OpenQuickPayUseCase.isDismissLoadingCode(resource.code)) {
                loadingCallbackFunc?.invoke(LoadingDialogType.DISMISS)
            }
            if (OpenQuickPayUseCase.isCaptchaCancel(resource.code)) {
                loadingCallbackFunc?.invoke(LoadingDialogType.DISMISS)
                userCancelCallbackFunc(resource.code, resource.message)
            }
        }
        Status.SUCCESS -> {
            PayLogUtil.logInfoWithTag(
                "QuickPayPaymentUseCase",
                "startCreatePaymentPassProgress#SUCCESS"
            )
            // Stop observing before reporting, so a later emission cannot report success a second
            // time.
            startCreatePassResult.removeObservers(owner)
            val pkgNameByBusiness = subscriptionExtra?.bizExt?.pkgNameByBusiness ?: ""
            OpenQuickPayUseCase.trackResult(
                pkgNameByBusiness,
                subscriptionExtra?.token ?: "",
                "1",
                "success"
            )
            // The created data, randomId and sourceData travel together in PwdAuthResult. The
            // create-pass callback below runs only after this call.
            authResultCallbackFunc(
                PwdAuthResult(resource.data, randomId, sourceData),
                supportOpenFingerPay,
                TransactionConfirmationStatusCodes.CODE_02_004_0014.statusCode,
                ""
            )
            //创建支付密码成功回调
            sourceData?.createPassDoneCallbackFunc?.invoke()
        }
        else -> {}
    }
}
}
