/*
 * Runs the flow for opening quick pay for a host activity: it opens the channel, checks the
 * payment password, signs the chosen payment channel and offers fingerprint (passkey)
 * registration. startOpenQuickPay hands off to the view model. In the China flavor a successful
 * channel app install is posted to payStateLiveData, and its observer runs the password check and
 * then the channel sign; in other flavors the sign starts at once. A second observer, on
 * authResultLiveData, starts passkey registration. The activity is held only through a
 * SoftReference, so each step that needs it does nothing once it is gone.
 */
package com.oplus.pay.subscription.ui.quickpay.observer

import account.StartSignSourceData
import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import account.OpenQuickPaySourceData
import account.ChannelAppInstallResult
import app.dialog2.PayDialogs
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
import com.oplus.pay.subscription.model.response.SupportPayment
import com.oplus.pay.subscription.ui.quickpay.QuickPayScene
import com.oplus.pay.subscription.ui.quickpay.view.DialogView
import com.oplus.pay.subscription.usecase.LoadingDialogType
import com.oplus.pay.subscription.viewmodel.QuickPaySubscriptionViewModel
import com.oplus.pay.subscription.viewmodel.QuickPayViewModel
import java.lang.ref.SoftReference
import java.lang.reflect.Type
import json.GsonHolder
import json.GsonHolder as JsonSerializer
import payment.PayErrorCodes
import ui.util.showProgressWithTips
import app.widget.ErrorMessageHelper

/**
 * The LiveData values set by startOpenQuickPay and consumeAuthResult only take effect after
 * onCreate has registered the two observers, so this object must be added to a lifecycle before
 * either is called.
 */
class QuickPayProcessObserver(
    private val activityRef: SoftReference<ComponentActivity>,
    private val lifecycleOwner: LifecycleOwner,
    private val quickPayShareViewModel: QuickPaySubscriptionViewModel,
    private val quickPayViewModel: QuickPayViewModel
) : CompatAabLifeLifecycle() {
    /**
     * The fingerprint-offer dialog last shown, kept so that a new offer can replace a visible one
     * and so that onDestroy can close it.
     */
    private var bindFingerDialog: AlertDialog? = null

    /**
     * Set to true only when the user acknowledges the fingerprint-verify-failure dialog (code
     * 512). onResume then shows the settings toast once and resets it to null.
     */
    private var fingerSettingResult: Boolean? = null
    /**
     * Lazy with no locking, so first access must come from a single thread. Each value is computed
     * from whatever the activity reference holds at that moment and then kept, even if it is null.
     * Every use of either handler goes through a safe call.
     */
    private val paymentPassHandler by lazy(LazyThreadSafetyMode.NONE) { quickPayViewModel.getQuickPayParams(activityRef.get()) }
    private val passkeyHandler by lazy(LazyThreadSafetyMode.NONE) { quickPayViewModel.getQuickPayConfig(activityRef.get()) }
    /**
     * If the activity is already gone on first access, this stays null for the observer's whole
     * life, and showing or dismissing the loading dialog does nothing.
     */
    private val loadingDialog by lazy(LazyThreadSafetyMode.NONE) {
        activityRef.get()?.let { activity ->
            PayDialogs.showProgressDialog(activity)
        }?.also {
            // A touch outside must not close the progress dialog while a request is running.
            it.setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Reports through the callback whether the fingerprint path is available. Outside the China
     * flavor, or when isSupported is false, the answer is false at once. A null or true value
     * defers to checkPasskeySupport with passkeyHandler, so the callback may come later. Example:
     * in China, isSupported = null gives whatever checkPasskeySupport answers.
     */
    private fun checkSupportFinger(isSupported: Boolean?, callback: (Boolean) -> Unit) {
        if (!BizHelper.isFlavorChina()) {
            callback.invoke(false)
            return
        }
        if (isSupported == false) {
            callback.invoke(false)
            return
        } else {
            quickPayViewModel.checkPasskeySupport(passkeyHandler) { isPasskeySupported ->
                callback.invoke(isPasskeySupported)
            }
        }
    }

    /**
     * Reading loadingDialog here creates it lazily if it has not been used yet.
     */
    private fun dismissLoadingDialog() {
        loadingDialog?.let { dialog ->
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
    }

    /**
     * Starts the channel sign from a StartSignSourceData whose pwdTicket holds a SupportPayment
     * JSON. A null source or a null pwdTicket returns without calling any callback.
     */
    private fun gotoChanelSign(startSignSourceData: StartSignSourceData?, isSupported: Boolean?) {
        if (startSignSourceData == null) return
        val supportPaymentJson = startSignSourceData.pwdTicket ?: return
        // Anything else thrown while building the sign request is caught by runCatching and logged
        // under gotoChanelSign.
        runCatching {
            val type: Type =
                object : TypeToken<SupportPayment?>() {}.type
            var payment: SupportPayment? = null
            // A JSON parse failure is only logged and leaves payment null, so the flow stops and
            // no sign callback fires.
            try {
                payment = GsonHolder.gson.fromJson(supportPaymentJson, type)
            } catch (e: Exception) {
                PayLogUtil.logError(e.message)
            }
            if (null != payment) {
                checkSupportFinger(isSupported) { isFingerSupport ->
                    val needShowSignDoneTips = isFingerSupport != true
                    PayLogUtil.logInfoWithTag("QuickPayProcessObserver", "needShowSignDoneTips:$needShowSignDoneTips")
                    gotoFreePasswordSign(
                        payment,
                        startSignSourceData.payType,
                        startSignSourceData.quickPaySceneType,
                        needShowSignDoneTips,
                        { loadingType ->
                            if (loadingType == LoadingDialogType.SHOW) {
                                showLoadingDialog()
                            } else if (loadingType == LoadingDialogType.DISMISS) {
                                dismissLoadingDialog()
                            }
                        },
                        { startSignSourceData.signResultCallbackFun?.invoke() },
                        { startSignSourceData.signFailCallbackFun?.invoke() }
                    )
                }
            }
            payment
        }.onFailure {
            PayLogUtil.logErrorWithTag("QuickPayProcessObserver", "gotoChanelSign" + it.message)
        }
    }

    /**
     * @param supportPayType [SupportPayment]
     * @param payTypeJson payType Json串数据
     * @param quickPaySceneType 业务场景类型 依赖QuickPayScene
     * @param needSignContent 是否需要展示签约完成提示
     * @param loadingFunc  对应业务的loading控件
     * @param signSuccessCallbackFunc 签约成功回调
     * @param signFailCallbackFunc 签约失败回调
     */
    private fun gotoFreePasswordSign(
        supportPayType: SupportPayment,
        payTypeJson: String?,
        quickPaySceneType: String?,
        needSignContent: Boolean?,
        loadingFunc: (LoadingDialogType) -> Unit,
        signSuccessCallbackFunc: () -> Unit,
        signFailCallbackFunc: (() -> Unit)?) {
        // Runs the free-password sign for one SupportPayment: it refreshes the pay type, requests
        // the channel, shows loading and then observes the list load. Missing fields of the shared
        // extra become empty strings in the first two calls, while loadPayTypeList receives some
        // of them as null. Each call adds an observer to the LiveData that loadPayTypeList
        // returns, bound to the constructor's lifecycleOwner rather than to the onCreate owner.
        PayLogUtil.logInfoWithTag("QuickPayProcessObserver", "list goToFreePasswordSign")
        quickPayViewModel.refreshPayType(
            quickPayShareViewModel.extra.value?.bizExt?.pkgNameByBusiness ?: "",
            supportPayType.paymentCode ?: "",
            quickPayShareViewModel.extra.value?.token ?: ""
        )
        quickPayViewModel.requestPayChannel(
            quickPayShareViewModel.extra.value?.bizExt?.processToken ?: "",
            supportPayType.paymentCode ?: "",
            "",
            quickPayShareViewModel.extra.value?.bizExt?.countryCode ?: ""
        )
        loadingFunc(LoadingDialogType.SHOW)
        val context = activityRef.get()
        quickPayViewModel.loadPayTypeList(
            context,
            quickPayShareViewModel.extra.value?.bizExt?.processToken,
            supportPayType.paymentCode ?: "",
            payTypeJson,
            quickPayShareViewModel.extra.value?.bizExt?.countryCode ?: "",
            quickPayShareViewModel.extra.value?.bizExt?.currency,
            quickPayShareViewModel.extra.value?.token,
            needSignContent,
            quickPayShareViewModel.extra.value?.signEntrance,
            quickPayShareViewModel.extra.value?.signScene,
            quickPayShareViewModel.extra.value?.bizExt?.partnerCode ?: ""
        ).observe(lifecycleOwner) {
            // Every SUCCESS confirms the pay type. The bank unbind, the loading dismissal and the
            // success callback run only when isSameAutoDebit matches the current processToken
            // against the returned data.
            when (it?.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag("QuickPayProcessObserver", "SUCCESS#")
                    quickPayViewModel.confirmSupportPayType(supportPayType, quickPayShareViewModel.extra.value)
                    if (quickPayViewModel.isSameAutoDebit(quickPayShareViewModel.extra.value?.bizExt?.processToken, it.data)) {
                        quickPayViewModel.unbindBank()
                        loadingFunc(LoadingDialogType.DISMISS)
                        PayLogUtil.logInfoWithTag("QuickPayProcessObserver", "SUCCESS#refreshPayTypeList")
                        signSuccessCallbackFunc()
                    }
                }
                // On ERROR the pay type is still selected. With a matching processToken, loading
                // closes and a toast appears only when both code and message are non-empty. The
                // scene then decides the rest: a deeplink scene finishes the activity, a
                // change-account scene calls the fail callback, and any other scene does neither.
                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag("QuickPayProcessObserver", "ERROR# $it")
                    quickPayViewModel.selectSupportPayType(supportPayType, quickPayShareViewModel.extra.value)
                    if (quickPayViewModel.isSameAutoDebit(quickPayShareViewModel.extra.value?.bizExt?.processToken, it.data)) {
                        loadingFunc(LoadingDialogType.DISMISS)
                        if (!it.code.isNullOrEmpty() && !it.message.isNullOrEmpty()) {
                            ErrorMessageHelper.showErrorToast(it.code, it.message, PayErrorCodes.getCodes())
                        }
                        if (quickPaySceneType == QuickPayScene.QUICK_PAY_DEEPLINK_SCENE.value) {
                            // 链接唤起开通快捷支付失败,直接返回业务
                            activityRef.get()?.finish()
                        }
                        if (quickPaySceneType == QuickPayScene.QUICK_PAY_CHANGE_ACCOUNT_SCENE.value) {
                            PayLogUtil.logInfoWithTag("QuickPayProcessObserver", "signFailCallbackFunc invoke")
                            // 换绑账户，签约失败
                            signFailCallbackFunc?.invoke()
                        }
                    }
                }

                // LOADING also carries the outcome of the safety check. Loading closes when the
                // result belongs to this process and the channel is supported, or when the check
                // was cancelled (captcha cancel or the risk-manager dismiss code). A cancel in the
                // deeplink scene also finishes the activity. Example: a captcha-cancel code in the
                // change-account scene only dismisses loading.
                Status.LOADING -> {
                    val checkSafeCancel = (it?.code == FingerPrintCode.ERROR_CAPTCHA_CANCEL.type.toString()) ||
                            (it?.code == "error_code_safe_center_risk_manager_dismiss_loading")
                    PayLogUtil.logErrorWithTag("QuickPayProcessObserver", "checkSafeCancel:$checkSafeCancel")
                    val isSame = quickPayViewModel.isSameAutoDebit(
                        quickPayShareViewModel.extra.value?.bizExt?.processToken, it.data)
                            && quickPayViewModel.isChannelSupported(supportPayType.paymentCode ?: "")
                    if (isSame || checkSafeCancel) {
                        loadingFunc(LoadingDialogType.DISMISS)
                    }
                    if (checkSafeCancel && quickPaySceneType == QuickPayScene.QUICK_PAY_DEEPLINK_SCENE.value) {
                        activityRef.get()?.finish()
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Public entry point. It clears state left in both view models and both handlers by an earlier
     * attempt, looks up the channel app package for payType, and continues in
     * startOpenQuickPayImpl, whose sign step is gotoChanelSign with no fingerprint answer. It sets
     * LiveData values, so it must be called on the main thread.
     */
    fun startOpenQuickPay(
        activity: Activity,
        payType: String,
        payTypeJson: String,
        quickPayScene: QuickPayScene,
        createPassDoneCallbackFunc: (() -> Unit)? = null,
        signResultCallbackFunc: (() -> Unit)? = null,
        signFailCallbackFunc: (() -> Unit)? = null,
        openedCallbackFunc: (() -> Unit)? = null,
        ) {

        quickPayShareViewModel.flag.value = null
        quickPayViewModel.supportResultLiveData.value = null
        passkeyHandler?.clearAuthState()
        paymentPassHandler?.clearPaymentPass()
        // The package is the first entry of packageNames in the config item whose payTypeName
        // equals payType. No matching item, or an empty list, gives null, which is passed on as an
        // empty channelAppPkg. Example: an item with packageNames [a, b] gives a.
        val packageName = ConfigHelper.getAppPackageNames()?.find { it.payTypeName == payType }?.let { names ->
            if (!names.packageNames.isNullOrEmpty()) names.packageNames?.get(0) else null
        }
        startOpenQuickPayImpl(
            activity,
            payTypeJson,
            payType,
            quickPayScene,
            packageName,
            { gotoChanelSign(it, null) },
            createPassDoneCallbackFunc,
            signResultCallbackFunc,
            signFailCallbackFunc,
            openedCallbackFunc
        )
    }

    private fun startOpenQuickPayImpl(
        activity: Activity,
        payTypeJson: String,
        payType: String?,
        scene: QuickPayScene,
        packageName: String?,
        onStartSign: (StartSignSourceData) -> Unit,
        createPassDoneCallbackFunc: (() -> Unit)?,
        signResultCallbackFunc: (() -> Unit)?, signFailCallbackFunc: (() -> Unit)?,
        openedCallbackFunc: (() -> Unit)?
    ) {
        // Outside the China flavor the sign starts at once, with payTypeJson as both pwdTicket and
        // payType. There is no password step, and openedCallbackFunc is not invoked.
        if (BizHelper.isFlavorChina().not()) {
            onStartSign.invoke(
                StartSignSourceData(
                    pwdTicket = payTypeJson,
                    payType = payTypeJson,
                    quickPaySceneType = scene.value,
                    signResultCallbackFun = signResultCallbackFunc,
                    signFailCallbackFun = signFailCallbackFunc
                )
            )
            return
        }
        // Only a successful install result posts OpenQuickPaySourceData to payStateLiveData, which
        // the observer from startPassPaymentProcess picks up. A failed install posts nothing.
        quickPayViewModel.openQuickPay(
            activity = activity,
            channelId = payType ?: "",
            channelAppPkg = packageName ?: "",
            processToken = quickPayShareViewModel.extra.value?.bizExt?.processToken ?: "",
            // 只弱引用回调，避免持有页面. An installed channel app goes on to the payment password
            // (startPassPaymentProcess), whose result starts the channel sign.
            appInstallCallbackRef = SoftReference { result: ChannelAppInstallResult ->
                if (result.installResult) {
                    quickPayViewModel.payStateLiveData.value = OpenQuickPaySourceData(
                        result, payTypeJson, payType, scene.value, signResultCallbackFunc, createPassDoneCallbackFunc
                    )
                }
            }
        )
        // Invoked right after openQuickPay is called, not after the install result arrives.
        openedCallbackFunc?.invoke()
    }

    /**
     * Registered once from onCreate. Each non-null OpenQuickPaySourceData runs payment-password
     * authentication with a SignSafeParam built from the quick-pay sign scene and the source's
     * realChannelId. Nothing happens if the activity is gone.
     */
    private fun startPassPaymentProcess(owner: LifecycleOwner) {
        quickPayViewModel.payStateLiveData.observe(owner) {
            if (it != null) {
                activityRef.get()?.let { activity ->
                    PayLogUtil.logInfoWithTag("QuickPayProcessObserver", "startPassPaymentProcess")
                    // On successful authentication, createPassDoneCallbackFunc runs before the
                    // sign starts. The isSupported value returned by the authentication then
                    // drives the fingerprint check inside gotoChanelSign.
                    quickPayViewModel.authPaymentPass(
                        activity = activity,
                        owner = owner,
                        paymentPassService = paymentPassHandler,
                        safeParam = JsonSerializer.toJson(
                            SignSafeParam(
                                BizScene.QUICK_PAY_SIGN.value,
                                it.realChannelId, null)),
                        openQuickPaySourceData = it,
                        extra = quickPayShareViewModel.extra.value,
                        authResultCallbackFunc = { _, isSupported, _, _ ->
                            // The password passed: the source's support-payment JSON goes on to the channel sign.
                            it.createPassDoneCallbackFunc?.invoke()
                            gotoChanelSign(StartSignSourceData(it.currentPayType, it.currentPayType, it.quickPaySceneType, it.signResultCallbackFun), isSupported)
                        },
                        userCancelCallbackFunc = { code, _ -> PayLogUtil.logInfoWithTag("QuickPayProcessObserver", "userCancel:$code") },
                        loadingDialogFunc = { loadingType ->
                            if (loadingType == LoadingDialogType.SHOW) {
                                showLoadingDialog()
                            } else if (loadingType == LoadingDialogType.DISMISS) {
                                dismissLoadingDialog()
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * Handles passkey registration results. payType only chooses the "0" or "1" flag for
     * tryOpenQuickPay; the single caller passes null, so "0" is sent.
     */
    private fun refreshPasskeyRegisterStatus(payType: String?, it: Resource<FingerResultResponse>?) {
        when (it?.status) {
            Status.SUCCESS -> {
                ToastUtil.showToast(AppRuntime.getAppContext().getString(R.string.opay_paysub_enable_fingerprint_pay_suc))
                // The local broadcast with action "param_finger_status" goes through the
                // application context, so only receivers registered in this process get it.
                val localBroadcaster = activityRef.get()?.applicationContext?.let { context ->
                    LocalBroadcastManager.getInstance(context)
                }
                localBroadcaster?.let { manager ->
                    val intent = Intent()
                    intent.action = "param_finger_status"
                    manager.sendBroadcast(intent)
                }
            }

            Status.ERROR -> {
                PayLogUtil.logErrorWithTag("QuickPayProcessObserver", "code: ${it.code} msg: ${it.message}")
                // ERROR checks run in order and the first match returns. Code 509 shows the same
                // success toast as SUCCESS.
                if (SafeCodeChecker.isCode509(it.code ?: "")) {
                    ToastUtil.showToast(AppRuntime.getAppContext().getString(R.string.opay_paysub_enable_fingerprint_pay_suc))
                    return
                }
                // Next, tryOpenQuickPay may handle the error itself and return true. A missing
                // activity counts as not handled.
                if (activityRef.get()?.let { activity ->
                        quickPayViewModel.tryOpenQuickPay(activity, it.code, it.message, null, if (payType.isNullOrEmpty()) {
                            "0"
                        } else {
                            "1"
                        }, false)
                    } == true) {
                    return
                }
                // Quick-pay error codes end here with only a log entry.
                if (SafeCodeChecker.isQuickPayErrorCode(it.code ?: "")) {
                    PayLogUtil.logErrorWithTag("QuickPayProcessObserver", "startBindFingerResultObserver#removeObservers")
                    return
                }
                // Code "512" shows the verify-fail dialog, whose acknowledgement sets
                // fingerSettingResult for onResume, and quick pay is stopped.
                if (it.code == "512") {
                    DialogView.showFingerprintVerifyFail(activityRef.get()) {
                        fingerSettingResult = true
                    }
                    quickPayViewModel.stopQuickPay()
                    return
                }
                // Any remaining error shows a toast only when a message exists, even if the code
                // is null.
                if (!it.message.isNullOrEmpty()) {
                    ErrorMessageHelper.showErrorToast(it.code, it.message, PayErrorCodes.getCodes())
                }
            }

            Status.LOADING -> {
                PayLogUtil.logInfoWithTag("QuickPayProcessObserver", "LOADING:${it.code}")
            }

            else -> {}
        }
    }

    /**
     * Shows the offer to enable fingerprint pay and writes the user's choice into result, which
     * registerPasskey gets back from showGotoBindFingerDialogFunc. A result that already holds a
     * value means the choice was made, so nothing is shown. The caller's MutableLiveData starts
     * empty, so from there the dialog always appears while the activity exists.
     */
    private fun showGotoBindFingerDialog(result: MutableLiveData<Boolean>) {
        if (result.value != null) {
            return
        }
        // A still-visible earlier dialog is dismissed before the new one replaces the reference.
        activityRef.get()?.let { activity ->
            bindFingerDialog?.let { dialog ->
                if (dialog.isShowing) {
                    dialog.dismiss()
                    bindFingerDialog = null
                }
            }
            // startQuickPay runs before the dialog opens. The click is reported to handleClick as
            // "POSITIVE" or "NEGATIVE" with "4" before result is set.
            quickPayViewModel.startQuickPay()
            bindFingerDialog = DialogView.showConfirmDialog(activity,
                title = AppRuntime.getAppContext().getString(R.string.opay_paysub_whether_enable_fingerprint_pay),
                message = AppRuntime.getAppContext().getString(R.string.opay_paysub_whether_enable_fingerprint_pay_desc),
                positiveBtnStr = AppRuntime.getAppContext().getString(R.string.opay_paysub_enable),
                negativeBtnStr = AppRuntime.getAppContext().getString(R.string.cancel),
                onResult = {
                    quickPayViewModel.handleClick(
                        if (it) {
                            "POSITIVE"
                        } else {
                            "NEGATIVE"
                        }, "4")
                    result.value = it
                },
                onShow = { })
        }
    }

    /**
     * Does nothing when the lazily created dialog is null.
     */
    private fun showLoadingDialog() {
        loadingDialog?.let { dialog ->
            dialog.show()
            dialog.showProgressWithTips()
        }
    }

    /**
     * Only a true first element in authResultLiveData starts passkey registration, using both
     * handlers and the shared extra; false or null values are ignored. Registration results come
     * back through refreshPasskeyRegisterStatus with a null payType.
     */
    private fun startBindFingerProcessObserver(owner: LifecycleOwner) {
        quickPayViewModel.authResultLiveData.observe(owner) {
            if (it?.first == true) {
                PayLogUtil.logInfoWithTag("QuickPayProcessObserver", "startBindFingerProcess")
                activityRef.get()?.let { activity ->
                    quickPayViewModel.registerPasskey(
                        owner = owner,
                        activity = activity,
                        fingerprintService = passkeyHandler,
                        paymentPassService = paymentPassHandler,
                        subscriptionExtra = quickPayShareViewModel.extra.value,
                        cancelProcessFunc = { },
                        showGotoBindFingerDialogFunc = { MutableLiveData<Boolean>().also { result -> showGotoBindFingerDialog(result) } },
                        refreshPasskeyRegisterStatusFunc = { resource -> refreshPasskeyRegisterStatus(null, resource) },
                        loadingDialogFunc = { loadingType ->
                            if (loadingType == LoadingDialogType.SHOW) {
                                showLoadingDialog()
                            } else if (loadingType == LoadingDialogType.DISMISS) {
                                dismissLoadingDialog()
                            }
                        },
                        resultFunc = { }
                    )
                }
            }
        }
    }

    /**
     * Both observers use the owner passed here, so they receive values only while it is at least
     * started and are removed when it is destroyed.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        startPassPaymentProcess(owner)
        startBindFingerProcessObserver(owner)
    }

    /**
     * Closes any dialog still showing, so no dialog window outlives the activity.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        dismissLoadingDialog()
        bindFingerDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    /**
     * Shows the toast on return after the 512 dialog was acknowledged, then resets the field so
     * the toast appears only once.
     */
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        if (fingerSettingResult == true) {
            ToastUtil.showToastRes(R.string.opay_paysub_enable_fingerprint_in_setting)
            fingerSettingResult = null
        }
    }

    /**
     * A null passkeyHandler, or any Throwable from the check, gives false.
     */
    fun isSupportSELevel(context: Context): Boolean {
        return try {
            passkeyHandler?.isFingerprintSupported(context) ?: false
        } catch (e: Throwable) {
            PayLogUtil.logError("isSupportSELevel:$e")
            false
        }
    }

    /**
     * Always false outside China. Otherwise a pending flag is moved once into authResultLiveData
     * as (flag == true, null) and cleared; a true value starts passkey registration through the
     * observer. Example: flag = true makes authResultLiveData (true, null) and flag null, and the
     * call returns true; calling again returns true from the kept value. Returns null when neither
     * was ever set.
     */
    fun consumeAuthResult(): Boolean? {
        if (!BizHelper.isFlavorChina()) {
            return false
        }
        if (quickPayShareViewModel.flag.value != null) {
            quickPayViewModel.authResultLiveData.value = Pair(quickPayShareViewModel.flag.value == true, null)
            quickPayShareViewModel.flag.value = null
        }
        return quickPayViewModel.authResultLiveData.value?.first
    }
}
