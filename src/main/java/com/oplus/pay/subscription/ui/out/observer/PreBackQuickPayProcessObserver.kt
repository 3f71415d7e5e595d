package com.oplus.pay.subscription.ui.out.observer

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.reflect.TypeToken
import com.oplus.pay.R
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.channel.model.CompatAabLifeLifecycle
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.safe.SafeCodeChecker
import com.oplus.pay.safe.model.FingerPrintCode
import com.oplus.pay.safe.model.request.SignSafeParam
import com.oplus.pay.safe.model.response.BizScene
import com.oplus.pay.safe.model.response.FingerResultResponse
import com.oplus.pay.safe.provider.IPreBackPaymentPassHandler
import com.oplus.pay.subscription.model.response.SupportPayment
import com.oplus.pay.subscription.ui.out.viewmodel.OutPayViewModel
import com.oplus.pay.subscription.ui.out.viewmodel.PreBackQuickPayViewModel
import com.oplus.pay.subscription.ui.quickpay.QuickPayScene
import com.oplus.pay.subscription.ui.quickpay.view.DialogView
import com.oplus.pay.subscription.usecase.LoadingDialogType
import app.dialog2.PayDialogs
import payment.PayErrorCodes
import app.widget.ErrorMessageHelper
import gsonutil.GsonHolder
import gsonutil.toJson
import progress.showProgressWithTips
import account.StartSignSourceData
import java.lang.ref.SoftReference

/**
 * Drives quick-pay opening, password-free signing and fingerprint or passkey registration for one
 * activity. The activity is held through a SoftReference, so every use must allow for it having
 * been collected.
 */
class PreBackQuickPayProcessObserver(
    private val activityRef: SoftReference<ComponentActivity>,
    private val lifecycleOwner: LifecycleOwner,
    private val quickPayShareViewModel: OutPayViewModel,
    private val quickPayViewModel: PreBackQuickPayViewModel
) : CompatAabLifeLifecycle() {

    private var paymentPassHandler: IPreBackPaymentPassHandler? = null

    private var goToBindFingerDialog: AlertDialog? = null

    // 从指纹设置引导弹窗跳转设置后，回到页面时提示
    private var fingerprintSettingEnabled: Boolean? = null

    /**
     * Lazy without locking, so it must only be touched from one thread. The activity is read at
     * first access only; if it was already collected, the handler stays null for the life of this
     * observer.
     */
    private val passkeyHandler by lazy(LazyThreadSafetyMode.NONE) {
        quickPayViewModel.createPasskeyParam(activityRef.get())
    }

    /**
     * Built once from the activity present at first access. If that activity is gone, this stays
     * null and show/dismiss do nothing from then on.
     */
    private val loadingDialog by lazy(LazyThreadSafetyMode.NONE) {
        activityRef.get()?.let { PayDialogs.showProgressDialogWithDefaults(it) }?.apply {
            setCanceledOnTouchOutside(false)
        }
    }

    private fun dismissLoadingDialog() {
        loadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    /**
     * Reports false without a query outside China flavors or when free-password is explicitly
     * unsupported. A null isSupportFree still queries passkey support.
     */
    private fun checkSupportFinger(isSupportFree: Boolean?, callback: (Boolean?) -> Unit) {
        if (!BizHelper.isFlavorChina()) {
            callback.invoke(false)
            return
        }
        if (isSupportFree == false) {
            callback.invoke(false)
            return
        }

        quickPayViewModel.queryPasskeySupport(passkeyHandler,
                { isSupport ->
                    callback.invoke(isSupport)
                })
    }

    private fun gotoChanelSign(
        startSignSourceData: StartSignSourceData?,
        isSupportFree: Boolean?
    ) {
        if (startSignSourceData == null) return
        // A null pwdTicket, as built for non-China flavors, ends the sign flow here.
        val payTicket = startSignSourceData.pwdTicket ?: return
        try {
            // A ticket that fails to parse is logged and yields null, so no signing is started.
            val supportPaymentList: SupportPayment? =
                try {
                    GsonHolder.gson.fromJson<SupportPayment>(
                        payTicket,
                        object : TypeToken<SupportPayment>() {}.type
                    )
                } catch (e: Exception) {
                    PayLogUtil.logDebug(e.message)
                    null
                }

            supportPaymentList?.also { selSupportPaymentData ->
                // 判定是否免密场景，是否需要展示签约成功的toast
                checkSupportFinger(
                    isSupportFree = isSupportFree,
                    callback = { isSupport ->
                        val needShowSignDoneTips = isSupport != true
                        PayLogUtil.logInfo(TAG, "needShowSignDoneTips:$needShowSignDoneTips")
                        gotoFreePasswordSign(
                            selSupportPaymentData,
                            startSignSourceData.payType,
                            startSignSourceData.quickPaySceneType,
                            needShowSignDoneTips,
                            { type ->
                                when (type) {
                                    LoadingDialogType.SHOW -> showLoadingDialog()
                                    else -> dismissLoadingDialog()
                                }
                            },
                            { startSignSourceData.onSignSuccess?.invoke() },
                            { startSignSourceData.onSignFail?.invoke() }
                        )
                    }
                )
            }
        } catch (t: Throwable) {
            PayLogUtil.logError(TAG, "gotoChanelSign" + t.message)
        }
    }

    // 免密签约
    private fun gotoFreePasswordSign(
        supportPayType: SupportPayment,
        extendInfo: String?,
        quickPaySceneType: String?,
        needShowSignDoneTips: Boolean?,
        loadingFunc: (LoadingDialogType) -> Unit,
        signSuccessCallbackFunc: () -> Unit,
        signFailCallbackFunc: (() -> Unit)?
    ) {
        PayLogUtil.logInfo(TAG, "list goToFreePasswordSign")
        quickPayViewModel.updatePayType(
            quickPayShareViewModel.subscriptionExtra().value?.bizExt?.pkgNameByBusiness.orEmpty(),
            supportPayType.paymentCode.orEmpty(),
            quickPayShareViewModel.subscriptionExtra().value?.token.orEmpty()
        )
        quickPayViewModel.requestPayTypeDetail(
            quickPayShareViewModel.subscriptionExtra().value?.bizExt?.processToken.orEmpty(),
            supportPayType.paymentCode.orEmpty(),
            "",
            quickPayShareViewModel.subscriptionExtra().value?.bizExt?.countryCode.orEmpty()
        )
        // The loading dialog is shown before the sign request, and only the observer below
        // dismisses it.
        loadingFunc(LoadingDialogType.SHOW)
        // 发起免密签约
        quickPayViewModel.queryPayTypeLiveData(
            activityRef.get(),
            quickPayShareViewModel.subscriptionExtra().value?.bizExt?.processToken,
            supportPayType.paymentCode.orEmpty(),
            extendInfo,
            quickPayShareViewModel.subscriptionExtra().value?.bizExt?.countryCode.orEmpty(),
            quickPayShareViewModel.subscriptionExtra().value?.bizExt?.currency,
            quickPayShareViewModel.subscriptionExtra().value?.token,
            needShowSignDoneTips,
            quickPayShareViewModel.subscriptionExtra().value?.signEntrance,
            quickPayShareViewModel.subscriptionExtra().value?.signScene,
            quickPayShareViewModel.subscriptionExtra().value?.bizExt?.partnerCode
                ?: ""
        ).observe(lifecycleOwner) {
            when (it?.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfo(TAG, "SUCCESS#")
                    quickPayViewModel.refreshSupportPayType(
                        supportPayType,
                        quickPayShareViewModel.subscriptionExtra().value
                    )
                    // Only results whose data matches the current processToken dismiss the loading
                    // dialog and report success. The pay type list is refreshed either way.
                    if (quickPayViewModel.isSameAutoDebit(
                            quickPayShareViewModel.subscriptionExtra()
                                .value?.bizExt?.processToken,
                            it.data
                        )
                    ) {
                        quickPayViewModel.sendUnbindBankBroadcast()
                        loadingFunc(LoadingDialogType.DISMISS)
                        PayLogUtil.logInfo(TAG, "SUCCESS#refreshPayTypeList")
                        signSuccessCallbackFunc()
                    }
                }

                Status.ERROR -> {
                    PayLogUtil.logInfo(TAG, "ERROR# $it")
                    quickPayViewModel.onSupportPayTypeSelected(
                        supportPayType,
                        quickPayShareViewModel.subscriptionExtra().value
                    )
                    if (quickPayViewModel.isSameAutoDebit(
                            quickPayShareViewModel.subscriptionExtra().value?.bizExt?.processToken,
                            it.data
                        )
                    ) {
                        loadingFunc(LoadingDialogType.DISMISS)

                        // The toast needs both a code and a message.
                        if (!it.code.isNullOrEmpty() && !it.message.isNullOrEmpty()) {
                            ErrorMessageHelper.showErrorToast(
                                it.code,
                                it.message,
                                PayErrorCodes.getCodes()
                            )
                        }
                        // A deeplink-started flow closes the activity on a failed sign.
                        if (quickPaySceneType == QuickPayScene.QUICK_PAY_DEEPLINK_SCENE.value) {
                            activityRef.get()?.finish()
                        }

                        // 更换账户场景
                        if (quickPaySceneType == QuickPayScene.QUICK_PAY_CHANGE_ACCOUNT_SCENE.value) {
                            PayLogUtil.logInfo(TAG, "signFailCallbackFunc invoke")
                            signFailCallbackFunc?.invoke()
                        }
                    }
                }

                Status.LOADING -> {
                    // These two codes mean the safety check was cancelled or its risk dialog was
                    // dismissed while the request is still marked loading.
                    val checkSafeCancel =
                        it.code == FingerPrintCode.ERROR_CAPTCHA_CANCEL.type.toString() ||
                            it.code == "error_code_safe_center_risk_manager_dismiss_loading"

                    PayLogUtil.logError(TAG, "checkSafeCancel:$checkSafeCancel")
                    // && binds tighter than ||, so the dialog is dismissed when the result matches
                    // this process and the channel is supported, or on any safety-check cancel
                    // regardless of which process it belongs to.
                    if (quickPayViewModel.isSameAutoDebit(
                            quickPayShareViewModel.subscriptionExtra().value?.bizExt?.processToken,
                            it.data
                        ) && quickPayViewModel.isChannelSupported(supportPayType.paymentCode.orEmpty()) ||
                        checkSafeCancel
                    ) {
                        loadingFunc(LoadingDialogType.DISMISS)
                    }

                    // In the deeplink scene a cancelled safety check closes the activity, because
                    // it has nothing else to show.
                    if (checkSafeCancel && quickPaySceneType == QuickPayScene.QUICK_PAY_DEEPLINK_SCENE.value) {
                        activityRef.get()?.finish()
                    }
                }

                else -> {}
            }
        }
    }

    private fun startPassPaymentProcess(owner: LifecycleOwner) {
        quickPayViewModel.supportResultLive.observe(owner) { sourceData ->
            if (sourceData != null) {
                activityRef.get()?.let { activity ->
                    PayLogUtil.logInfo(TAG, "startPassPaymentProcess")

                    quickPayViewModel.authPaymentPass(
                        activity = activity,
                        lifecycleOwner = owner,
                        paymentPassHandler = paymentPassHandler,
                        singWorkParam = toJson(
                            SignSafeParam(
                                BizScene.QUICK_PAY_SIGN.value,
                                sourceData.signResultCallbackFun,
                                null
                            )
                        ),
                        openQuickPaySourceData = sourceData,
                        subscriptionExtra =
                        quickPayShareViewModel.subscriptionExtra().value,
                        checkSafeSuccess = {
                            PayLogUtil.logInfo(TAG, "checkSafeSuccess")
                        },
                        stopFunc = {
                            PayLogUtil.logInfo(TAG, "stopFunc openQuickPaySourceData $sourceData")
                        },
                        invokeCallback = {
                            PayLogUtil.logInfo(TAG, "invokeCallback openQuickPaySourceData")
                        }
                    )
                }
            }
        }
    }

    private fun startBindFingerProcessObserver(owner: LifecycleOwner) {
        quickPayViewModel.authResultLive.observe(owner) { pair ->
            if (pair?.first == true) {
                PayLogUtil.logInfo(TAG, "startBindFingerProcess")
                activityRef.get()?.let { activity ->
                    quickPayViewModel.startPasskeyRegister(
                        owner,
                        activity,
                        passkeyHandler,
                        paymentPassHandler,
                        quickPayShareViewModel.subscriptionExtra().value,
                        { showLoadingDialog() },
                        { dismissLoadingDialog() },
                        { result -> showGotoBindFingerDialog(result) },
                        {},
                        { payCode, resource -> refreshPasskeyRegisterStatus(payCode, resource) }
                    )
                }
            }
        }
    }

    private fun refreshPasskeyRegisterStatus(payCode: String?, resource: Resource<FingerResultResponse>?) {
        when (resource?.status) {
            Status.SUCCESS -> {
                ToastUtil.showText(
                    AppRuntime.getAppContext().getString(R.string.opay_paysub_enable_fingerprint_pay_suc)
                )
                // Uses the application context so the broadcast does not hold the activity. The
                // broadcast is local to this app's process.
                activityRef.get()?.applicationContext?.let { context ->
                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent().apply {
                        action = "param_finger_status"
                    })
                }
            }

            Status.ERROR -> {
                PayLogUtil.logError(TAG, "code: ${resource.code} msg: ${resource.message}")
                // An "already opened" code counts as success for the user.
                if (SafeCodeChecker.isAlreadyOpenCode(resource.code.orEmpty())) {
                    ToastUtil.showText(
                        AppRuntime.getAppContext().getString(R.string.opay_paysub_enable_fingerprint_pay_suc)
                    )
                    return
                }
                val activity = activityRef.get()
                // When handleFingerError returns true, it has handled the error and nothing more
                // is shown. The fifth argument is "0" when payCode is null or empty, otherwise
                // "1".
                if (activity != null && quickPayViewModel.handleFingerError(
                        activity,
                        resource.code,
                        resource.message,
                        null,
                        if (payCode.isNullOrEmpty()) "0" else "1",
                        false
                    )
                ) {
                    return
                }
                // A user cancel ends quietly, with no toast.
                if (SafeCodeChecker.isCancelCode(resource.code.orEmpty())) {
                    PayLogUtil.logError(TAG, "startBindFingerResultObserver#removeObservers")
                    return
                }
                // This code opens the fingerprint settings dialog. The flag set there makes
                // onResume show a hint once the user returns.
                if (resource.code == "512") {
                    DialogView.showGoToFingerprintSettingDialog(activityRef.get()) {
                        fingerprintSettingEnabled = true
                    }
                    quickPayViewModel.onFingerNotEnrolled()
                    return
                }
                if (!resource.message.isNullOrEmpty()) {
                    ErrorMessageHelper.showErrorToast(
                        resource.code,
                        resource.message,
                        PayErrorCodes.getCodes()
                    )
                }
            }

            Status.LOADING -> {
                PayLogUtil.logInfo(TAG, "LOADING:${resource.code}")
            }

            else -> {}
        }
    }

    private fun showGotoBindFingerDialog(result: MutableLiveData<Boolean>) {
        // A result already set means the user has answered, so the dialog is not shown again.
        if (result.value != null) {
            return
        }
        activityRef.get()?.let {
            // Any previous dialog still on screen is dismissed so that only one is shown at a
            // time.
            goToBindFingerDialog?.let { dialog ->
                if (dialog.isShowing) {
                    dialog.dismiss()
                    goToBindFingerDialog = null
                }
            }
            quickPayViewModel.dismissOpenQuickPay()
            goToBindFingerDialog = DialogView.showConfirmDialog(
                it,
                AppRuntime.getAppContext().getString(R.string.opay_paysub_whether_enable_fingerprint_pay_title),
                AppRuntime.getAppContext().getString(R.string.opay_paysub_whether_enable_fingerprint_pay_desc),
                AppRuntime.getAppContext().getString(R.string.opay_paysub_enable),
                AppRuntime.getAppContext().getString(R.string.cancel),
                { isEnable ->
                    quickPayViewModel.reportClick(
                        if (isEnable) {
                            "POSITIVE"
                        } else {
                            "NEGATIVE"
                        },
                        "4"
                    )
                    // Writing the choice hands it back to the registration flow and makes later
                    // calls return early.
                    result.value = isEnable
                },
                {}
            )
        }
    }


    private fun showLoadingDialog() {
        loadingDialog?.also {
            it.show()
            it.showProgressWithTips()
        }
    }

    fun startOpenQuickPay(
        activity: Activity,
        payType: String,
        payTypeJson: String,
        quickPayScene: QuickPayScene,
        onOpenFail: (() -> Unit)? = null,
        onSignSuccess: (() -> Unit)? = null,
        onSignFail: (() -> Unit)? = null,
        onOpenStart: (() -> Unit)? = null
    ) {
        // Resets the shared LiveData and handler state before a new open, so observers registered
        // in onCreate don't act on a result left over from an earlier attempt.
        quickPayShareViewModel.passAuthLive().value = null
        quickPayViewModel.openQuickPayResultLive.value = null
        passkeyHandler?.clearAuthState()
        paymentPassHandler?.clearPaymentPass()
        // Uses the first package listed for the matching pay type. If there is no match or the
        // list is empty, this is null and is sent as "".
        val pkgName =
            ConfigHelper.getAppPackageNames()?.firstOrNull { it.payTypeName == payType }?.let {
                if (!it.packageNames.isNullOrEmpty()) it.packageNames?.get(0) else null
            }
        startOpenQuickPayImpl(
            activity,
            payTypeJson,
            payType,
            quickPayScene,
            pkgName,
            {
                // The callback passes no free-password flag, so checkSupportFinger falls back to
                // querying passkey support.
                gotoChanelSign(
                    startSignSourceData = it,
                    isSupportFree = null
                )
            },
            onOpenFail,
            onSignSuccess,
            onSignFail,
            onOpenStart
        )
    }

    private fun startOpenQuickPayImpl(
        activity: Activity,
        payTypeJson: String,
        payType: String?,
        quickPayScene: QuickPayScene,
        channelPkgName: String?,
        signSourceCallback: (StartSignSourceData) -> Unit,
        onOpenFail: (() -> Unit)?,
        onSignSuccess: (() -> Unit)?,
        onSignFail: (() -> Unit)?,
        onOpenStart: (() -> Unit)?
    ) {
        // Non-China flavors skip openQuickPay and go straight to the sign callback without a
        // ticket.
        if (!BizHelper.isFlavorChina()) {
            signSourceCallback.invoke(
                StartSignSourceData(
                    pwdTicket = null,
                    payType = payTypeJson,
                    quickPaySceneType = quickPayScene.value,
                    onSignSuccess = onSignSuccess,
                    onSignFail = onSignFail
                )
            )
            return
        }

        // In China flavors the sign flow starts from the pwdTicket and free-password flag that
        // openQuickPay returns.
        val openQuickPayCallback: (String?, Boolean?) -> Unit = { pwdTicket, isSupportFree ->
            gotoChanelSign(
                StartSignSourceData(
                    pwdTicket = pwdTicket,
                    payType = payTypeJson,
                    quickPaySceneType = quickPayScene.value,
                    onSignSuccess = onSignSuccess,
                    onSignFail = onOpenFail
                ),
                isSupportFree
            )
        }
        quickPayViewModel.openQuickPay(
            activity,
            payType ?: "",
            channelPkgName ?: "",
            quickPayShareViewModel.subscriptionExtra().value?.bizExt?.processToken.orEmpty(),
            SoftReference(openQuickPayCallback)
        )
        onOpenStart?.invoke()
    }

    fun isSupportSELevel(context: Context): Boolean {
        try {
            // Any failure in the capability check, not only exceptions, is reported as
            // unsupported.
            return passkeyHandler?.isFingerprintSupported(context) ?: false
        } catch (e: Throwable) {
            PayLogUtil.logDebug("isSupportSELevel:$e")
        }
        return false
    }

    fun isFingerprintPayEnabled(): Boolean? {
        if (!BizHelper.isFlavorChina()) {
            return false
        }
        // Moves a pending passAuthLive result into authResultLive once and clears it, so it is
        // consumed only once. A true value also triggers startBindFingerProcessObserver and starts
        // passkey registration. Returns null when neither holds a value.
        if (quickPayShareViewModel.passAuthLive().value != null) {
            quickPayViewModel.authResultLive.value =
                Pair(quickPayShareViewModel.passAuthLive().value == true, null)
            quickPayShareViewModel.passAuthLive().value = null
        }
        return quickPayViewModel.authResultLive.value?.first
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Created before the observers are registered, so their callbacks see this handler instead
        // of null.
        paymentPassHandler = quickPayViewModel.createPaymentPassHandler(
            activityRef.get(),
            quickPayShareViewModel.subscriptionExtra().value?.bizExt?.processToken
        )
        startPassPaymentProcess(owner)
        startBindFingerProcessObserver(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Dialogs still on screen are dismissed so they do not outlive the destroyed activity's
        // window.
        dismissLoadingDialog()
        goToBindFingerDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // A one-shot hint. Resetting the flag keeps it from showing again on later resumes.
        if (fingerprintSettingEnabled == true) {
            ToastUtil.showResId(R.string.opay_paysub_enable_fingerprint_in_setting)
            fingerprintSettingEnabled = null
        }
    }
}

private const val TAG = "PreBackQuickPayProcessObserver"
