/*
 * Handles a password-and-fingerprint status result for quick pay. Null results and statuses other
 * than success or error are ignored. On success it reports the status and stops early if quick pay
 * is closing. Otherwise it works out whether enabling fingerprint pay can be offered and passes
 * that flag, with every constructor dependency, to
 * PreBackQuickPayPaymentPassUseCase.handlePassStatusEntry. On error it dismisses loading, reports
 * the status, optionally tells the caller the user cancelled, and shows the message. The loading
 * callback is optional throughout, and the cancel callback only fires when needCancel is set.
 */
package com.oplus.pay.subscription.ui.out.usecase

import account.OpenQuickPaySourceData
import account.PwdAuthResult
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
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
import com.oplus.pay.subscription.usecase.LoadingDialogType
import mo.PaymentPassService
import payment.PayErrorCodes
import app.widget.ErrorMessageHelper

class AuthPaymentPassCallback(
    private val loadingCallbackFunc: ((LoadingDialogType) -> Unit)?,
    private val needCancel: Boolean,
    private val userCancelCallbackFunc: (String?, String?) -> Unit,
    private val activity: ComponentActivity,
    private val owner: LifecycleOwner,
    private val paymentPassHandler: PaymentPassService,
    private val subscriptionExtra: QuickPaySubscriptionExtra,
    private val sourceData: OpenQuickPaySourceData,
    private val safeParam: String,
    private val authResultCallbackFunc: (PwdAuthResult, Boolean, String, String) -> Unit,
    private val needCreatePass: Boolean
) : Function1<Resource<PassAndFingerStatusResponse>?, Unit> {
    override fun invoke(resource: Resource<PassAndFingerStatusResponse>?) {
        // A null result returns at once, so the loading dialog stays up and no callback runs.
        if (resource == null) return
        when (resource.status) {
            Status.SUCCESS -> {
                // Reporting comes before the closing check, so a closing status is still reported.
                PreBackQuickPayPaymentPassUseCase.reportPassStatus(resource)
                PayLogUtil.logInfoWithTag("QuickPayPaymentUseCase", "paymentPassAction start")
                if (resource.data?.quickPayStatus ==
                    QuickPayStatus.CLOSING.value) {
                    // The dialog is dismissed before the toast, and the return below means
                    // handlePassStatusEntry never runs for a closing status.
                    loadingCallbackFunc?.invoke(LoadingDialogType.DISMISS)
                    if (needCancel) {
                        // The quick pay status is passed in the code slot, with an empty message.
                        userCancelCallbackFunc(resource.data?.quickPayStatus, "")
                    }
                    ToastUtil.showToast(R.string.opay_paysub_frequent_operation)
                    return
                }

                // The offer is true only when fingerprint is not already valid and the response
                // marks it supported; a valid fingerprint gives false even if it is supported.
                val supportOpenFingerPay =
                    if (resource.data?.fingerprintStatus != FingerPrintStatus.VALID.type) {
                        resource.data?.supportFingerprint == BizResultType.Y.value
                    } else {
                        false
                    }
                PayLogUtil.logErrorWithTag("QuickPayPaymentUseCase", "supportOpenFingerPay:$supportOpenFingerPay")

                // Loading is not dismissed on this path, so the dialog stays up while the
                // handed-off flow continues.
                PreBackQuickPayPaymentPassUseCase.handlePassStatusEntry(activity,
                    owner,
                    paymentPassHandler,
                    subscriptionExtra,
                    resource,
                    sourceData,
                    safeParam,
                    authResultCallbackFunc,
                    userCancelCallbackFunc,
                    loadingCallbackFunc,
                    supportOpenFingerPay,
                    needCreatePass,
                    needCancel)
            }

            Status.ERROR -> {
                // Dismissal comes first, so the dialog closes even if later steps return early.
                loadingCallbackFunc?.invoke(LoadingDialogType.DISMISS)
                PreBackQuickPayPaymentPassUseCase.reportPassStatus(resource)
                PayLogUtil.logErrorWithTag("QuickPayPaymentUseCase",
                    "authPaymentPass# code: ${resource.code} msg: ${resource.message}")
                if (needCancel) {
                    userCancelCallbackFunc(resource.code, resource.message)
                }

                // The toast is skipped for a null or empty message, but the cancel callback above
                // has already received that message.
                if (!resource.message.isNullOrEmpty()) {
                    ErrorMessageHelper.showErrorToast(resource.code,
                        resource.message,
                        PayErrorCodes.getCodes())
                }
            }

            else -> {
            }
        }
    }
}
