package com.oplus.pay.subscription.usecase

import account.OpenQuickPaySourceData
import account.PwdAuthResult
import android.text.TextUtils
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import app.widget.ErrorMessageHelper
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.biz.FingerPrintStatus
import com.oplus.pay.biz.QuickPayStatus
import com.oplus.pay.safe.model.response.PassAndFingerStatusResponse
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import mo.PaymentPassService
import payment.PayErrorCodes

/**
 * Handles the password and fingerprint status query. SUCCESS hands off to
 * dispatchPaymentPassAction and ERROR ends the flow. needCancel decides whether
 * userCancelCallbackFunc is called on an early exit.
 */
internal class AuthPaymentPassCallback(
    private val loadingCallbackFunc: ((loadingDialogType: LoadingDialogType) -> Unit)?,
    private val needCancel: Boolean,
    private val userCancelCallbackFunc: (statusCode: String?, errMsg: String?) -> Unit,
    private val activity: ComponentActivity,
    private val owner: LifecycleOwner,
    private val paymentPassHandler: PaymentPassService,
    private val subscriptionExtra: QuickPaySubscriptionExtra?,
    private val sourceData: OpenQuickPaySourceData?,
    private val safeParam: String,
    private val authResultCallbackFunc: (pwdAuthResult: PwdAuthResult, fingerPrintSupport: Boolean?, busiParams: String?, payToken: String?) -> Unit,
    private val needCreatePass: Boolean,
) : (Resource<PassAndFingerStatusResponse>?) -> Unit {

    override fun invoke(passAndFingerStatus: Resource<PassAndFingerStatusResponse>?) {
        // A missing resource is ignored
        if (passAndFingerStatus == null) return
        when (passAndFingerStatus.status) {
            // LOADING changes nothing here. Only SUCCESS and ERROR dismiss the dialog or move the
            // flow on.
            Status.LOADING -> {
            }

            Status.SUCCESS -> {
                QuickPayPaymentPassUseCase.reportPassAndFingerStatus(passAndFingerStatus)
                PayLogUtil.logInfoWithTag("QuickPayPaymentUseCase", "paymentPassAction start")
                // While quick pay is CLOSING, the flow stops. Loading is dismissed, the cancel
                // callback gets the status value with an empty message, and a frequent-operation
                // toast is shown.
                if (passAndFingerStatus.data?.quickPayStatus == QuickPayStatus.CLOSING.value) {
                    loadingCallbackFunc?.invoke(LoadingDialogType.DISMISS)
                    if (needCancel) {
                        userCancelCallbackFunc(
                            passAndFingerStatus.data?.quickPayStatus,
                            ""
                        )
                    }
                    ToastUtil.showToast(R.string.opay_paysub_frequent_operation)
                    return
                }
                // Opening fingerprint pay is offered only when fingerprint is not already VALID
                // and supportFingerprint equals Y. Null data gives false, because null never
                // matches Y.
                val supportOpenFingerPay =
                    passAndFingerStatus.data?.fingerprintStatus != FingerPrintStatus.VALID.type && passAndFingerStatus.data?.supportFingerprint == BizResultType.Y.value
                PayLogUtil.logErrorWithTag(
                    "QuickPayPaymentUseCase",
                    "supportOpenFingerPay:$supportOpenFingerPay"
                )
                QuickPayPaymentPassUseCase.paymentPassAction(
                    activity,
                    owner,
                    paymentPassHandler,
                    subscriptionExtra,
                    passAndFingerStatus,
                    sourceData,
                    safeParam,
                    authResultCallbackFunc,
                    userCancelCallbackFunc,
                    loadingCallbackFunc,
                    supportOpenFingerPay,
                    needCreatePass,
                    needCancel
                )
            }

            Status.ERROR -> {
                // Loading is dismissed first, so it closes even when needCancel is false.
                loadingCallbackFunc?.invoke(LoadingDialogType.DISMISS)
                QuickPayPaymentPassUseCase.reportPassAndFingerStatus(passAndFingerStatus)
                PayLogUtil.logErrorWithTag(
                    "QuickPayPaymentUseCase",
                    "authPaymentPass# code: " + passAndFingerStatus.code + " msg: " + passAndFingerStatus.message
                )
                if (needCancel) {
                    userCancelCallbackFunc(
                        passAndFingerStatus.code,
                        passAndFingerStatus.message
                    )
                }
                // The toast is skipped for a null or empty message. The code is passed along with
                // PayErrorCodes so ErrorMessageHelper can resolve it.
                if (!TextUtils.isEmpty(passAndFingerStatus.message)) {
                    ErrorMessageHelper.showErrorToast(
                        passAndFingerStatus.code,
                        passAndFingerStatus.message,
                        PayErrorCodes.getCodes()
                    )
                }
            }
        }
    }

}
