/*
 * Runs the quick pay settings actions: closing quick pay, changing or resetting the payment
 * password, and turning on fingerprint pay. Each public entry point shows the loading dialog
 * through loadingDialogFunc and then chains LiveData results, observed on the given
 * lifecycleOwner. Closing and changing the password first verify the payment password with
 * QuickPayPaymentPassUseCase.authPaymentPass and pass its pwdTicket to the next request. Resetting
 * first queries the assets overview and passes its user info on. The object keeps no state of its
 * own, so every step gets what it needs through parameters and callbacks.
 */
package com.oplus.pay.subscription.ui.out.usecase

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.widget.ErrorMessageHelper
import account.AccountUserInfo
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.safe.SafeCodeChecker
import com.oplus.pay.safe.model.request.SafeParam
import com.oplus.pay.safe.model.response.FingerResultResponse
import com.oplus.pay.safe.model.response.SceneType
import com.oplus.pay.subscription.AssetsHelper
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.model.request.AuthInfo
import com.oplus.pay.subscription.model.request.CloseQuickParams
import com.oplus.pay.subscription.usecase.LoadingDialogType
import com.oplus.pay.subscription.usecase.OpenQuickPayUseCase
import com.oplus.pay.subscription.usecase.QuickPayPasskeyUseCase
import com.oplus.pay.subscription.usecase.QuickPayPaymentPassUseCase
import com.oplus.pay.subscription.usecase.SubscriptionUseCase
import mo.FingerprintAuthService
import mo.PaymentPassService
import payment.PayErrorCodes
import pay.realname.RealNameTicketResponse
import json.GsonHolder as JsonSerializer

/**
 * 前贴出口页设置页所有业务处理
 */
internal object PreBackSettingQuickPayUseCase {

    /**
     * Sends the close request once the password has been verified. The outcome reaches the caller
     * only through closeDoneFunc: true with null code and message on success, or false on error or
     * when no device info is available.
     */
    private fun closeQuickPay(
        lifecycleOwner: LifecycleOwner,
        pwdTicket: String,
        token: String?,
        countryCode: String?,
        closeDoneFunc: (result: Boolean, code: String?, msg: String?) -> Unit
    ) {
        // When the device info parameter is null no close request is sent and closeDoneFunc
        // reports a failure.
        SafeCodeChecker.getDeviceInfoParam()?.let { deviceInfoParam ->
            val safeParam = SafeParam(
                SceneType.QUICK_PAY_CLOSE_SCENE.value, DeviceInfoHelper.getDeviceId(),
                DeviceInfoHelper.getOuid()
            )
            // A null countryCode is sent as an empty string. The pwdTicket and the JSON form of
            // the close-scene SafeParam (scene, device id, ouid) travel together in AuthInfo.
            val closeQuickParams = CloseQuickParams(
                token,
                AuthInfo(
                    pwdTicket,
                    JsonSerializer.toJson(safeParam)
                ), countryCode ?: "",
                deviceInfoParam
            )
            // Only SUCCESS and ERROR act. Other statuses, such as LOADING, are ignored, so
            // closeDoneFunc runs only once a final status arrives.
            SubscriptionUseCase.closeQuickPay(closeQuickParams)
                .observe(lifecycleOwner) { resource ->
                    when (resource.status) {
                        Status.SUCCESS -> {
                            // Records the token that was closed, using an empty string when it is
                            // null.
                            SubscriptionUseCase.trackQuickPayToken(token ?: "")
                            PayLogUtil.logInfoWithTag(
                                "SettingQuickPayUseCase",
                                "close quick pay success"
                            )
                            closeDoneFunc.invoke(true, null, null)
                        }
                        Status.ERROR -> {
                            // Records the code and message for tracking, using "" for a missing
                            // code and "error" for a missing message.
                            SubscriptionUseCase.trackCodeMessage(
                                resource.code ?: "", resource.message
                                    ?: "error"
                            )
                            // toString() on a null code or message gives the text "null", so the
                            // callback receives non-null strings here even when the resource
                            // fields are null.
                            closeDoneFunc.invoke(false, resource.code.toString(), resource.message.toString())
                            PayLogUtil.logErrorWithTag(
                                "SettingQuickPayUseCase",
                                "code: ${resource.code} msg: ${resource.message}"
                            )
                        }
                        else -> {
                        }
                    }
                }
        } ?: closeDoneFunc.invoke(false, null, null)
    }

    /**
     * Second step of startModifyPaymentPass. It opens the password setup flow with the randomId
     * and pwdTicket from password verification and shows the progress through the loading dialog,
     * result tracking and toasts.
     */
    private fun modifyPaymentPassAction(
        activity: ComponentActivity,
        lifecycleOwner: LifecycleOwner,
        paymentPassHandler: PaymentPassService?,
        scene: String,
        subscriptionExtra: QuickPaySubscriptionExtra,
        randomId: String,
        pwdTicket: String,
        needVerifyRealName: Boolean,
        processToken: String?,
        token: String?,
        countryCode: String?,
        pkgNameByBusiness: String?,
        loadingDialogFunc: ((LoadingDialogType) -> Unit)?
    ) {
        loadingDialogFunc?.invoke(LoadingDialogType.SHOW)

        // The real-name LiveData is built only when startPassSetup invokes this lambda. Null
        // arguments become empty strings, and needVerifyRealName comes from the verification
        // result.
        val realNameFunc: () -> MutableLiveData<Resource<RealNameTicketResponse>> = {
            QuickPayPaymentPassUseCase.buildRealNameFun(
                lifecycleOwner,
                activity,
                processToken ?: "",
                token ?: "",
                countryCode ?: "",
                pkgNameByBusiness ?: "",
                needVerifyRealName
            )
        }

        // The token and country code sent here come from subscriptionExtra, not from the token and
        // countryCode parameters. Those parameters reach only the real-name lambda.
        paymentPassHandler?.startPassSetup(
            activity, subscriptionExtra.token ?: "", pwdTicket,
            scene, randomId, subscriptionExtra.bizExt.countryCode, realNameFunc
        )
            ?.observe(lifecycleOwner) { resource ->
                when (resource?.status) {
                    Status.SUCCESS -> {
                        loadingDialogFunc?.invoke(LoadingDialogType.DISMISS)

                        // The "2" marks a password change in the result tracking. The reset
                        // observer below uses "3".
                        OpenQuickPayUseCase.trackResult(
                            subscriptionExtra.bizExt.pkgNameByBusiness,
                            subscriptionExtra.token ?: "", "2", "success"
                        )
                        ToastUtil.showToast(
                            AppContext.getRequiredContext()
                                .getString(R.string.opay_paysub_modify_password_done)
                        )
                    }
                    // A null code is tracked as "cancel". For example, an error with code null and
                    // message "x" is tracked as "cancel", and the toast then shows "x".
                    Status.ERROR -> {
                        OpenQuickPayUseCase.trackResult(
                            subscriptionExtra.bizExt.pkgNameByBusiness, subscriptionExtra.token ?: "", "2",
                            resource.code ?: "cancel"
                        )
                        PayLogUtil.logErrorWithTag(
                            "SettingQuickPayUseCase",
                            "code: ${resource.code} msg: ${resource.message}"
                        )

                        // The dialog is dismissed before the quick-pay-code check, so it closes
                        // even when the method returns early.
                        loadingDialogFunc?.invoke(LoadingDialogType.DISMISS)
                        // Codes that SafeCodeChecker treats as quick pay errors end here without a
                        // toast.
                        if (SafeCodeChecker.isQuickPayErrorCode(resource.code ?: "")) {
                            return@observe
                        }

                        // An error with an empty or null message shows no toast.
                        if (!resource.message.isNullOrEmpty()) {
                            ErrorMessageHelper.showErrorToast(
                                resource.code,
                                resource.message,
                                PayErrorCodes.getCodes()
                            )
                        }
                    }
                    // During LOADING the dialog is only ever dismissed, for codes
                    // OpenQuickPayUseCase accepts. Unlike PaymentPassResultObserver, this branch
                    // never shows the dialog again.
                    Status.LOADING -> {
                        PayLogUtil.logErrorWithTag(
                            "SettingQuickPayUseCase","modifyPaymentPassAction#LOADING#code: ${resource.code} msg: ${resource.message}"
                        )
                        if (OpenQuickPayUseCase.isDismissLoadingCode(resource.code)) {
                            loadingDialogFunc?.invoke(LoadingDialogType.DISMISS)
                        }
                    }
                    else -> {
                    }
                }
            }
    }

    /**
     * Shows the loading dialog and hands everything else to QuickPayPasskeyUseCase.registerFinger.
     * pkgNameByBusiness is passed as that call's safeParam, and needVerifyRealName as its
     * needCancel. Null token and countryCode become empty strings.
     */
    fun openFingerPay(
        lifecycleOwner: LifecycleOwner,
        activity: ComponentActivity,
        paymentPassHandler: PaymentPassService?,
        fingerprintHandler: FingerprintAuthService?,
        token: String?,
        pkgNameByBusiness: String?,
        subscriptionExtra: QuickPaySubscriptionExtra,
        processToken: String?,
        countryCode: String?,
        cancelProcessFunc: () -> Unit,
        loadingDialogFunc: ((LoadingDialogType) -> Unit)? = null,
        refreshPasskeyRegisterStatusFunc: (Resource<FingerResultResponse>) -> Unit,
        openFingerResultCallback: (isOpen: Boolean) -> Unit,
        showGotoBindFingerDialogFunc: (() -> MutableLiveData<Boolean>?)? = null,
        startPasskeyRegisterFun: () -> Unit,
        needVerifyRealName: Boolean = false
    ) {
        loadingDialogFunc?.invoke(LoadingDialogType.SHOW)

        // Makes sure registerFinger always gets a LiveData. If the caller gives no dialog
        // function, or the function returns null, a LiveData already holding true is used.
        val showGotoBindFingerDialogDoFunc: () -> MutableLiveData<Boolean> = {
            showGotoBindFingerDialogFunc?.invoke() ?: MutableLiveData<Boolean>().apply { value = true }
        }

        QuickPayPasskeyUseCase.registerFinger(
            lifecycleOwner,
            activity,
            fingerprintHandler,
            paymentPassHandler,
            subscriptionExtra,
            processToken = processToken,
            token = token ?: "",
            countryCode = countryCode ?: "",
            safeParam = pkgNameByBusiness ?: "",
            showGotoBindFingerDialogFunc = showGotoBindFingerDialogDoFunc,
            refreshPasskeyRegisterStatusFunc = refreshPasskeyRegisterStatusFunc,
            cancelProcessFunc = cancelProcessFunc,
            openFingerResultCallback = openFingerResultCallback,
            loadingDialogFunc = loadingDialogFunc,
            startPasskeyRegisterFun = startPasskeyRegisterFun,
            needCancel = needVerifyRealName
        )
    }

    /**
     * Second step of startResetPaymentPass. It starts the reset with the fixed "PAY_SET" scene and
     * the user info from the assets result ("" if missing), and hands every result to
     * PaymentPassResultObserver.
     */
    private fun resetPaymentPassAction(
        activity: ComponentActivity,
        lifecycleOwner: LifecycleOwner,
        subscriptionExtra: QuickPaySubscriptionExtra,
        paymentPassHandler: PaymentPassService?,
        getRealNameLiveDataFunc: () -> MutableLiveData<Resource<RealNameTicketResponse>>,
        it: Resource<AccountUserInfo>,
        loadingDialogFunc: ((LoadingDialogType) -> Unit)?
    ) {
        loadingDialogFunc?.invoke(LoadingDialogType.SHOW)
        paymentPassHandler?.startResetPaymentPass(
            activity,
            subscriptionExtra.token ?: "",
            "PAY_SET",
            null,
            it.data?.userInfo ?: "",
            subscriptionExtra.bizExt.countryCode,
            getRealNameLiveDataFunc
        )?.observe(lifecycleOwner, PaymentPassResultObserver(loadingDialogFunc, subscriptionExtra))
    }

    /**
     * Public close flow. It verifies the payment password with real-name verification required,
     * then calls the private closeQuickPay with the ticket obtained. processToken is passed to the
     * verification as safeParam.
     */
    fun closeQuickPay(
        lifecycleOwner: LifecycleOwner,
        activity: ComponentActivity,
        paymentPassHandler: PaymentPassService?,
        token: String?,
        countryCode: String?,
        subscriptionExtra: QuickPaySubscriptionExtra,
        processToken: String?,
        closeDoneFunc: (result: Boolean, code: String?, msg: String?) -> Unit,
        loadingDialogFunc: ((LoadingDialogType) -> Unit)?
    ) {
        loadingDialogFunc?.invoke(LoadingDialogType.SHOW)
        QuickPayPaymentPassUseCase.authPaymentPass(
            activity,
            lifecycleOwner,
            paymentPassHandler,
            extra = subscriptionExtra,
            safeParam = processToken ?: "",
            authResultCallback = { pwdAuthResult, _, _, _ ->
                closeQuickPay(
                    lifecycleOwner,
                    pwdAuthResult?.pwdTicket ?: "",
                    token,
                    countryCode,
                    closeDoneFunc
                )
            },
            userCancelCallback = { _, _ ->
                loadingDialogFunc?.invoke(LoadingDialogType.DISMISS)
            },
            loadingCallback = loadingDialogFunc,
            needVerifyRealName = true
        )
    }

    /**
     * Public password-change flow. The scene parameter is only used as safeParam for verification.
     * The change itself always uses "PAY_SET".
     */
    fun startModifyPaymentPass(
        lifecycleOwner: LifecycleOwner,
        activity: ComponentActivity,
        paymentPassHandler: PaymentPassService?,
        processToken: String?,
        token: String?,
        countryCode: String?,
        pkgNameByBusiness: String?,
        subscriptionExtra: QuickPaySubscriptionExtra,
        scene: String?,
        loadingDialogFunc: ((LoadingDialogType) -> Unit)?
    ) {
        loadingDialogFunc?.invoke(LoadingDialogType.SHOW)
        QuickPayPaymentPassUseCase.authPaymentPass(
            activity,
            lifecycleOwner,
            paymentPassHandler,
            extra = subscriptionExtra,
            safeParam = scene ?: "",
            authResultCallback = { pwdAuthResult, _, _, _ ->
                modifyPaymentPassAction(
                    activity,
                    lifecycleOwner,
                    paymentPassHandler,
                    "PAY_SET",
                    subscriptionExtra,
                    pwdAuthResult?.randomId ?: "",
                    pwdAuthResult?.pwdTicket ?: "",
                    pwdAuthResult?.needVerifyRealName ?: false,
                    processToken,
                    token,
                    countryCode,
                    pkgNameByBusiness,
                    loadingDialogFunc
                )
            },
            userCancelCallback = { _, _ ->
                loadingDialogFunc?.invoke(LoadingDialogType.DISMISS)
            },
            loadingCallback = loadingDialogFunc,
            needVerifyRealName = true
        )
    }

    /**
     * Public password-reset flow. It skips password verification and waits for the assets overview
     * first. The dialog is only shown once that query succeeds, inside resetPaymentPassAction.
     */
    fun startResetPaymentPass(
        lifecycleOwner: LifecycleOwner,
        activity: ComponentActivity,
        paymentPassHandler: PaymentPassService?,
        processToken: String?,
        token: String?,
        countryCode: String?,
        pkgNameByBusiness: String?,
        subscriptionExtra: QuickPaySubscriptionExtra,
        loadingDialogFunc: ((LoadingDialogType) -> Unit)?
    ) {
        // The flag here is always true, so the reset flow always asks for real-name verification
        // when it calls this lambda.
        val realNameFunc: () -> MutableLiveData<Resource<RealNameTicketResponse>> = {
            QuickPayPaymentPassUseCase.buildRealNameFun(
                lifecycleOwner,
                activity,
                processToken ?: "",
                token ?: "",
                countryCode ?: "",
                pkgNameByBusiness ?: "",
                true
            )
        }

        // This observer acts only on SUCCESS. ERROR is logged, and no callback or toast tells the
        // caller that the query failed.
        AssetsHelper.queryAssetsOverview(activity)
            .observe(lifecycleOwner) {
                when (it?.status) {
                    Status.SUCCESS -> {
                        PayLogUtil.logInfoWithTag(
                            "SettingQuickPayUseCase",
                            "startResetPaymentPass#randomId SUCCESS"
                        )
                        // The whole successful Resource is passed on, so that its userInfo can be
                        // read as the reset account info.
                        resetPaymentPassAction(
                            activity,
                            lifecycleOwner,
                            subscriptionExtra,
                            paymentPassHandler,
                            realNameFunc,
                            it,
                            loadingDialogFunc
                        )
                    }
                    Status.ERROR -> {
                        PayLogUtil.logInfoWithTag(
                            "SettingQuickPayUseCase",
                            "startResetPaymentPass#randomId ERROR"
                        )
                    }
                    else -> {
                    }
                }
            }
    }

    /**
     * Handles each result of the password reset: tracking under "3", a toast, and control of the
     * loading dialog through loadingDialogFunc. The subscriptionExtra it holds supplies the
     * package name and token for tracking.
     */
    internal class PaymentPassResultObserver(
        private val loadingDialogFunc: ((LoadingDialogType) -> Unit)?,
        private val subscriptionExtra: QuickPaySubscriptionExtra
    ) :
        Observer<Resource<String>?> {

        /**
         * A null value matches the else branch and does nothing.
         */
        override fun onChanged(value: Resource<String>?) {
            when (value?.status) {
                Status.SUCCESS -> {
                    loadingDialogFunc?.invoke(LoadingDialogType.DISMISS)
                    OpenQuickPayUseCase.trackResult(
                        subscriptionExtra.bizExt.pkgNameByBusiness,
                        subscriptionExtra.token ?: "", "3", "success"
                    )
                    ToastUtil.showToast(
                        AppContext.getRequiredContext()
                            .getString(R.string.opay_paysub_reset_password_done)
                    )
                    // Other components can react to a finished reset by registering for this
                    // action with the local broadcast manager of the app context.
                    LocalBroadcastManager.getInstance(AppContext.getRequiredContext())//发送广播
                        .sendBroadcast(Intent().apply { action = "reset_pwd_status" })
                }
                Status.ERROR -> {
                    loadingDialogFunc?.invoke(LoadingDialogType.DISMISS)
                    // As with a password change, an error without a code is tracked as "cancel".
                    OpenQuickPayUseCase.trackResult(
                        subscriptionExtra.bizExt.pkgNameByBusiness, subscriptionExtra.token ?: "", "3",
                        value?.code ?: "cancel"
                    )
                    PayLogUtil.logErrorWithTag(
                        "SettingQuickPayUseCase",
                        "code: ${value?.code} msg: ${value?.message}"
                    )
                    // Quick pay error codes stop here with no toast. The dialog has already been
                    // dismissed above.
                    if (SafeCodeChecker.isQuickPayErrorCode(value?.code ?: "")) {
                        return
                    }

                    if (!value?.message.isNullOrEmpty()) {
                        ErrorMessageHelper.showErrorToast(
                            value?.code,
                            value?.message,
                            PayErrorCodes.getCodes()
                        )
                    }
                }
                // Besides dismissing the dialog, LOADING can also show it again when
                // isShowLoadingCode accepts the code. The dismiss check comes first, so a code
                // accepted by both only dismisses.
                Status.LOADING -> {
                    PayLogUtil.logErrorWithTag(
                        "SettingQuickPayUseCase",
                        "LOADING#code: ${value?.code} msg: ${value?.message}"
                    )
                    if (OpenQuickPayUseCase.isDismissLoadingCode(value?.code)) {
                        loadingDialogFunc?.invoke(LoadingDialogType.DISMISS)
                    } else if (OpenQuickPayUseCase.isShowLoadingCode(value?.code)) {
                        loadingDialogFunc?.invoke(LoadingDialogType.SHOW)
                    }
                }
                else -> {
                }
            }

        }
    }
}
