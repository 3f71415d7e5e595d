/*
 * Runs the flow that turns on fingerprint (passkey) quick pay. registerFinger checks device
 * fingerprint support, registerFingerImpl queries the payment password and fingerprint status and
 * may ask the user through a caller-supplied dialog LiveData, and authPaymentPassAction verifies
 * the payment password and then starts passkey registration with the returned password ticket.
 * Each stage continues only inside the previous stage's asynchronous callback or LiveData
 * observer. The object holds no state besides TAG. Results reach the caller only through the
 * passed lambdas: a true/false result, a cancel-process call, loading-dialog commands and
 * registration status updates.
 */
package com.oplus.pay.subscription.usecase

import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.biz.FingerPrintStatus
import com.oplus.pay.biz.QuickPayStatus
import com.oplus.pay.safe.model.response.FingerResultResponse
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import mo.FingerprintAuthService
import mo.PaymentPassService
import payment.PayErrorCodes
import app.widget.ErrorMessageHelper

object QuickPayPasskeyUseCase {

    private const val TAG = "QuickPayPasskeyUseCase"

    /**
     * Verifies the payment password, and when that succeeds starts passkey registration with
     * pwdAuthResult's pwdTicket. Null token, processToken, countryCode, ticket and safeParam are
     * sent as empty strings. If the user cancels, it reports false, ends the process and dismisses
     * loading. needCancel is passed on as needVerifyRealName.
     */
    private fun authPaymentPassAction(
        activity: ComponentActivity,
        owner: LifecycleOwner,
        paymentPassHandler: PaymentPassService?,
        subscriptionExtra: QuickPaySubscriptionExtra?,
        safeParam: String?,
        passkeyHandler: FingerprintAuthService?,
        processToken: String?,
        token: String?,
        countryCode: String?,
        cancelProcessFunc: () -> Unit,
        refreshPasskeyRegisterStatusFunc: (Resource<FingerResultResponse>) -> Unit,
        loadingDialogFunc: ((LoadingDialogType) -> Unit)?,
        openFingerResultCallback: ((Boolean) -> Unit)?,
        startPasskeyRegisterFun: (() -> Unit)?,
        needCancel: Boolean,
    ) {

        // cancelProcessFunc and startPasskeyRegisterFun run before registration starts, so the
        // caller's process is closed while the passkey prompt is running.
        QuickPayPaymentPassUseCase.authPaymentPass(
            activity = activity,
            owner = owner,
            paymentPassService = paymentPassHandler,
            extra = subscriptionExtra,
            safeParam = safeParam ?: "",
            authResultCallback = { pwdAuthResult, _, _, _ ->
                cancelProcessFunc()
                startPasskeyRegisterFun?.invoke()
                passkeyHandler?.startPasskeyRegister(
                    activity,
                    processToken ?: "",
                    token ?: "",
                    countryCode ?: "",
                    pwdAuthResult?.pwdTicket ?: "",
                    { resource ->
                        refreshPasskeyRegisterStatusFunc.invoke(resource)
                        // Every registration result is first handed to the caller unchanged and
                        // then tracked: SUCCESS records "success", ERROR records its code and
                        // message, and any other status is only forwarded.
                        if (resource?.status == Status.SUCCESS) {
                            OpenQuickPayUseCase.trackMessage("success")
                        } else if (resource?.status == Status.ERROR) {
                            // A null code or message is tracked as an empty string.
                            OpenQuickPayUseCase.trackError(resource.code ?: "", resource.message ?: "")
                        }
                    }
                )
            },
            userCancelCallback = { _, _ ->
                openFingerResultCallback?.invoke(false)
                cancelProcessFunc()
                loadingDialogFunc?.invoke(LoadingDialogType.DISMISS)
            },
            loadingCallback = loadingDialogFunc,
            needVerifyRealName = needCancel,
        )
    }

    /**
     * Decides from the server's pass status whether fingerprint is already on, can be bound after
     * password verification, or is unavailable, and reports the outcome through the callbacks.
     */
    private fun registerFingerImpl(
        activity: ComponentActivity,
        owner: LifecycleOwner,
        paymentPassHandler: PaymentPassService?,
        passkeyHandler: FingerprintAuthService?,
        subscriptionExtra: QuickPaySubscriptionExtra?,
        safeParam: String?,
        token: String?,
        processToken: String?,
        countryCode: String?,
        cancelProcessFunc: () -> Unit,
        showGotoBindFingerDialogFunc: () -> MutableLiveData<Boolean>,
        refreshPasskeyRegisterStatusFunc: (Resource<FingerResultResponse>) -> Unit,
        loadingDialogFunc: ((LoadingDialogType) -> Unit)?,
        openFingerResultCallback: ((Boolean) -> Unit)?,
        startPasskeyRegisterFun: (() -> Unit)?,
        needCancel: Boolean,
    ) {
        // If paymentPassHandler is null, no query runs and none of the callbacks fires from this
        // method.
        val passStatusLiveData = paymentPassHandler?.queryPassStatus(token ?: "", countryCode ?: "")
        // The observer is tied to owner's lifecycle and is not removed here, so each emission
        // while owner is active runs this branch again.
        passStatusLiveData?.observe(owner) { passStatus ->
            when (passStatus?.status) {
                Status.SUCCESS -> {
                    // Loading is dismissed before any branch runs, so the dialog or password
                    // prompt that may follow is not covered by it.
                    loadingDialogFunc?.invoke(LoadingDialogType.DISMISS)
                    // Pass and fingerprint status is reported for both the SUCCESS and ERROR
                    // outcomes.
                    QuickPayPaymentPassUseCase.reportPassAndFingerStatus(passStatus)
                    when {
                        // Fingerprint already valid: the process ends and true is reported without
                        // asking the user.
                        passStatus.data?.fingerprintStatus == FingerPrintStatus.VALID.type -> {
                            PayLogUtil.logInfoWithTag(
                                TAG,
                                "fingerprintStatus: valid"
                            )
                            cancelProcessFunc()
                            openFingerResultCallback?.invoke(true)
                        }

                        // Fingerprint is not valid: whether binding can go ahead depends on device
                        // support and on a quick pay password being set.
                        passStatus.data?.fingerprintStatus != FingerPrintStatus.VALID.type -> {
                            PayLogUtil.logInfoWithTag(
                                TAG,
                                "supportFingerprint: ${passStatus.data?.supportFingerprint}"
                            )
                            // The later password verification needs a password already set, which
                            // is why binding is offered only when quickPayStatus is VALID.
                            val pwdSet =
                                passStatus.data?.quickPayStatus == QuickPayStatus.VALID.value
                            // Only supportFingerprint equal to BizResultType.Y goes on; any other
                            // value, including null, ends the process and reports false.
                            when (passStatus.data?.supportFingerprint) {
                                BizResultType.Y.value -> {
                                    if (pwdSet) {
                                        // The caller's dialog answers through LiveData. true leads
                                        // to password verification and registration, false reports
                                        // false and ends the process, and null emissions are
                                        // ignored.
                                        val result = showGotoBindFingerDialogFunc.invoke()
                                        result.observe(owner) { goBindFinger ->
                                            when (goBindFinger) {
                                                true -> {
                                                    authPaymentPassAction(
                                                        activity = activity,
                                                        owner = owner,
                                                        paymentPassHandler = paymentPassHandler,
                                                        subscriptionExtra = subscriptionExtra,
                                                        safeParam = safeParam,
                                                        passkeyHandler = passkeyHandler,
                                                        processToken = processToken,
                                                        token = token,
                                                        countryCode = countryCode,
                                                        cancelProcessFunc = cancelProcessFunc,
                                                        refreshPasskeyRegisterStatusFunc = refreshPasskeyRegisterStatusFunc,
                                                        loadingDialogFunc = loadingDialogFunc,
                                                        openFingerResultCallback = openFingerResultCallback,
                                                        startPasskeyRegisterFun = startPasskeyRegisterFun,
                                                        needCancel = needCancel
                                                    )
                                                }

                                                false -> {
                                                    openFingerResultCallback?.invoke(false)
                                                    cancelProcessFunc()
                                                }

                                                else -> {}
                                            }
                                        }
                                    } else {
                                        // Without a password set, false is reported but
                                        // cancelProcessFunc is not called on this path.
                                        openFingerResultCallback?.invoke(false)
                                    }
                                }

                                else -> {
                                    cancelProcessFunc()
                                    openFingerResultCallback?.invoke(false)
                                }
                            }
                        }
                        else -> Unit
                    }
                }

                // A failed status query dismisses loading, reports false and logs the code and
                // message.
                Status.ERROR -> {
                    loadingDialogFunc?.invoke(LoadingDialogType.DISMISS)
                    openFingerResultCallback?.invoke(false)
                    QuickPayPaymentPassUseCase.reportPassAndFingerStatus(passStatus)
                    PayLogUtil.logErrorWithTag(TAG, "code: ${passStatus.code} msg: ${passStatus.message}")
                    // A toast appears only when the message is non-empty; the code is matched
                    // against PayErrorCodes.getCodes().
                    if (!passStatus.message.isNullOrEmpty()) {
                        ErrorMessageHelper.showErrorToast(
                            passStatus.code,
                            passStatus.message,
                            PayErrorCodes.getCodes()
                        )
                    }
                }

                else -> Unit
            }
        }
    }

    /**
     * Asks the fingerprint service whether the device supports fingerprint and passes only that
     * boolean on. The code and message are logged, and nothing is called if passkeyHandler is
     * null.
     */
    fun checkCapacity(passkeyHandler: FingerprintAuthService?, supportResultCallbackFunc: (Boolean) -> Unit) {
        passkeyHandler?.queryFingerprintStatus(AppContext.getAppContext()) { supported, _, code, message ->
            PayLogUtil.logInfoWithTag(
                TAG,
                "checkCapacity: support:$supported code: $code message:$message"
            )
            supportResultCallbackFunc(supported)
        }
    }


    /**
     * Entry point. Here token and countryCode are non-null even though the later stages accept
     * null. Optional callbacks default to null and needCancel defaults to false.
     */
    fun registerFinger(
        owner: LifecycleOwner,
        activity: ComponentActivity,
        passkeyHandler: FingerprintAuthService?,
        paymentPassHandler: PaymentPassService?,
        subscriptionExtra: QuickPaySubscriptionExtra?,
        safeParam: String?,
        token: String,
        processToken: String?,
        countryCode: String,
        showGotoBindFingerDialogFunc: () -> MutableLiveData<Boolean>,
        refreshPasskeyRegisterStatusFunc: (Resource<FingerResultResponse>) -> Unit,
        cancelProcessFunc: () -> Unit,
        openFingerResultCallback: ((Boolean) -> Unit)? = null,
        loadingDialogFunc: ((LoadingDialogType) -> Unit)? = null,
        startPasskeyRegisterFun: (() -> Unit)? = null,
        needCancel: Boolean = false,
    ) {
        // Both handlers' state is cleared before any query, so the flow starts from cleared
        // handler state.
        passkeyHandler?.clearAuthState()
        paymentPassHandler?.clearPaymentPass()
        // Uses the same support query as checkCapacity. If passkeyHandler is null, nothing further
        // happens and no callback fires.
        passkeyHandler?.queryFingerprintStatus(AppContext.getAppContext()) { supported, _, code, message ->
            PayLogUtil.logInfoWithTag(TAG, "checkCapacity: support:$supported code: $code message:$message")
            if (supported) {
                registerFingerImpl(
                    activity = activity,
                    owner = owner,
                    paymentPassHandler = paymentPassHandler,
                    passkeyHandler = passkeyHandler,
                    subscriptionExtra = subscriptionExtra,
                    safeParam = safeParam,
                    token = token,
                    processToken = processToken,
                    countryCode = countryCode,
                    cancelProcessFunc = cancelProcessFunc,
                    showGotoBindFingerDialogFunc = showGotoBindFingerDialogFunc,
                    refreshPasskeyRegisterStatusFunc = refreshPasskeyRegisterStatusFunc,
                    loadingDialogFunc = loadingDialogFunc,
                    openFingerResultCallback = openFingerResultCallback,
                    startPasskeyRegisterFun = startPasskeyRegisterFun,
                    needCancel = needCancel
                )
            } else {
                // An unsupported device ends the process first and then reports false.
                cancelProcessFunc()
                openFingerResultCallback?.invoke(false)
            }
        }
    }
}
