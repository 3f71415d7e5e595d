package com.oplus.pay.subscription.usecase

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
import com.oplus.pay.safe.model.response.PaymentPassResultResponse
import com.oplus.pay.subscription.ui.quickpay.view.DialogView
import account.OpenQuickPaySourceData
import account.PwdAuthResult

/**
 * Observer for password-auth results, run once for each emission of startPassAuthResult until a
 * passed result removes the observers.
 */
class PassAuthResultAction(
    private val loadingCallbackFunc: ((type: LoadingDialogType) -> Unit)?,
    private val userCancelCallbackFunc: ((code: String?, msg: String?) -> Unit),
    private val authResultCallbackFunc: (
        (
        authResult: PwdAuthResult,
        supportOpenFingerPay: Boolean?,
        transactionStatus: String?,
        transactionMessage: String?
    ) -> Unit
    ),
    private val randomId: String,
    private val sourceData: OpenQuickPaySourceData?,
    private val needVerifyRealName: Boolean,
    private val supportOpenFingerPay: Boolean,
    private val startPassAuthResult: LiveData<Resource<PaymentPassResultResponse>>,
    private val owner: LifecycleOwner,
    private val activity: ComponentActivity
) : (Resource<PaymentPassResultResponse?>) -> Unit {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke(resource: Resource<PaymentPassResultResponse?>) {
        val robustPatchResult = PatchProxy.proxy(
            arrayOf<Any?>(resource), this, changeQuickRedirect, false, 15553,
            arrayOf<Class<*>>(Resource::class.java), Void.TYPE
        )
        if (robustPatchResult.isSupported) {
            return
        }
        when (resource.status) {
            Status.SUCCESS -> {
                PayLogUtil.logInfoWithTag(
                    "QuickPayPaymentUseCase",
                    "startAuthPaymentPassProgress#SUCCESS"
                )
                val data = resource.data
                // A SUCCESS with null data does nothing: no callback fires and loading is left as
                // it is.
                if (data != null) {
                    // A null passed counts as a failure and shows the password error dialog.
                    if (data.passed == true) {
                        val pwdTicket = resource.data?.pwdTicket
                        authResultCallbackFunc(
                            PwdAuthResult(
                                pwdTicket,
                                randomId,
                                sourceData,
                                needVerifyRealName
                            ),
                            supportOpenFingerPay,
                            TransactionConfirmationStatusCodes.CODE_02_004_0014.statusCode,
                            ""
                        )
                        // Removes every observer this owner registered on startPassAuthResult, so
                        // later emissions cannot report the result a second time.
                        startPassAuthResult.removeObservers(owner)
                    } else {
                        // Missing counts default to 0, so the dialog then gets 0 attempts and 0
                        // frozen minutes.
                        val availableAttempts = data.availableAttempts ?: 0
                        val nextFrozenMinutes = data.nextFrozenMinutes ?: 0
                        DialogView.showPasswordError(
                            activity,
                            availableAttempts,
                            nextFrozenMinutes
                        )
                    }
                }
            }
            Status.ERROR -> {
                // Loading is hidden for every error, before deciding whether it was a user cancel.
                loadingCallbackFunc?.invoke(LoadingDialogType.DISMISS)
                PayLogUtil.logErrorWithTag(
                    "QuickPayPaymentUseCase",
                    "code: ${resource.code} msg: ${resource.message}"
                )
                // Only quick-pay error codes go to the cancel callback, and a null code is checked
                // as an empty string. Any other error stops here with no callback.
                if (SafeCodeChecker.isQuickPayErrorCode(resource.code ?: "")) {
                    PayLogUtil.logErrorWithTag(
                        "QuickPayPaymentUseCase",
                        "startPassAuthResult#checkUserCancel"
                    )
                    userCancelCallbackFunc(resource.code, resource.message)
                    return
                }
            }
            Status.LOADING -> {
                PayLogUtil.logErrorWithTag(
                    "QuickPayPaymentUseCase",
                    "modifyPaymentPassImpl#LOADING#code: ${resource.code} msg: ${resource.message}"
                )
                if (OpenQuickPayUseCase.isDismissLoadingCode(resource.code)) {
                    loadingCallbackFunc?.invoke(LoadingDialogType.DISMISS)
                }
                // Checked separately from the dismiss codes. A captcha cancel hides loading and is
                // also reported to the caller as a user cancel.
                if (OpenQuickPayUseCase.isCaptchaCancel(resource.code)) {
                    loadingCallbackFunc?.invoke(LoadingDialogType.DISMISS)
                    userCancelCallbackFunc(resource.code, resource.message)
                }
            }
            else -> {}
        }
    }
}
