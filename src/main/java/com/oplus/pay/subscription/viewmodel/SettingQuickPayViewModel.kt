/*
 * Backs the quick-pay settings screen: it holds LiveData for the pay-type list and several status
 * flags, and forwards each user action to use-case objects or to tracking. The flows that open,
 * modify, reset or close quick pay are passed straight to SettingQuickPayUseCase along with the
 * lifecycle owner, activity and callbacks, so their results come back through those callbacks and
 * not through this class. The one chained path is updateRemoteStatus: it tracks the choice,
 * submits the open or close status, then reports the server outcome once it arrives. Most other
 * methods only turn their arguments into analytics events.
 */
package com.oplus.pay.subscription.viewmodel

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import account.SingleLiveEvent
import app.analytics.PayEventParams
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.biz.FastPayStatus
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.safe.model.response.FingerResultResponse
import com.oplus.pay.safe.model.response.PassAndFingerStatusResponse
import com.oplus.pay.settings.api.model.FastPayType
import com.oplus.pay.subscription.PaySubscriptionManager
import com.oplus.pay.subscription.model.QuickPaySettingSubscriptionExtra
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.usecase.FreePwdPayUseCase
import com.oplus.pay.subscription.usecase.LoadingDialogType
import com.oplus.pay.subscription.usecase.OpenQuickPayUseCase
import com.oplus.pay.subscription.usecase.QuickPayTrackUseCase
import com.oplus.pay.subscription.usecase.SettingQuickPayUseCase
import com.platform.usercenter.trace.rumtime.AutoTrace
import mo.FingerprintAuthService
import mo.PaymentPassService
import pay.facade.TradeFacade

/**
 * Within this class, only updateDefaultPayType writes any of these holders. The getters below
 * return the mutable objects themselves, so the screen writes and observes them directly.
 */
class SettingQuickPayViewModel : ViewModel() {

    /**
     * Starts with no value; exposed through getQuickPayEnabledData.
     */
    private var quickPayEnabled = MutableLiveData<Boolean>()
    /**
     * Shared with tracking, because updateRemoteStatus passes this same holder to
     * updateSettingStatus.
     */
    private var payTypeList = MutableLiveData<List<FastPayType>>()
    /**
     * Explicitly null until something sets it, which lets observers tell "not yet known" apart
     * from false.
     */
    private val loading = MutableLiveData<Boolean?>(null)
    private val fingerprintEnabled = MutableLiveData<Boolean?>(null)
    private val passwordEnabled = MutableLiveData<Boolean?>(null)
    /**
     * Result of the fingerprint flow, typed as a Resource so it can carry a status and a message;
     * starts as null.
     */
    private val fingerResult = SingleLiveEvent<Resource<FingerResultResponse>?>(null)

    /**
     * 设置默认支付方式
     */
    fun updateDefaultPayType(isDefaultPay: Boolean, selectPayType: FastPayType?) {
        // Entries are changed in place and the same list is reassigned so observers are notified.
        // If the list is null, null is assigned again. Example: with types A and B, selecting B
        // with isDefaultPay true leaves A as N and B as Y. With isDefaultPay false, both become N.
        payTypeList.value = payTypeList.value?.apply {
            map {
                // Clears every entry first, so at most one entry can be marked Y after the pass.
                it.defaultPayType = BizResultType.N.value
                if (isDefaultPay && it.payType == selectPayType?.payType) {
                    it.defaultPayType = BizResultType.Y.value
                }
                it
            }
        }
    }

    /**
     * Hands the modify flow to SettingQuickPayUseCase.startModifyPaymentPass, including the
     * accessToken. Progress is surfaced only through displayLoading.
     */
    fun subscribeQuickPay(
        owner: LifecycleOwner,
        activity: ComponentActivity,
        paymentPassRequest: PaymentPassService?,
        processToken: String?,
        payType: String?,
        sceneType: String?,
        source: String?,
        subscriptionExtra: QuickPaySubscriptionExtra,
        accessToken: String?,
        displayLoading: ((LoadingDialogType) -> Unit)?
    ) {
        SettingQuickPayUseCase.startModifyPaymentPass(
            owner,
            activity,
            paymentPassRequest,
            processToken,
            payType,
            sceneType,
            source,
            subscriptionExtra,
            accessToken,
            displayLoading
        )
    }

    /**
     * Same shape as subscribeQuickPay, but it calls the reset flow, and no accessToken is passed.
     */
    fun openSettingQuickPay(
        owner: LifecycleOwner,
        activity: ComponentActivity,
        paymentPassRequest: PaymentPassService?,
        processToken: String?,
        payType: String?,
        sceneType: String?,
        source: String?,
        subscriptionExtra: QuickPaySubscriptionExtra,
        displayLoading: ((LoadingDialogType) -> Unit)?
    ) {
        SettingQuickPayUseCase.startResetPaymentPass(
            owner,
            activity,
            paymentPassRequest,
            processToken,
            payType,
            sceneType,
            source,
            subscriptionExtra,
            displayLoading
        )
    }

    /**
     * Only records the chosen pay type and checkbox state for tracking. Nothing in this view
     * model's state changes.
     */
    fun updateSettingStatus(
        processToken: String,
        isDefaultPay: Boolean,
        choosePayType: String,
        sceneType: String,
        isChecked: Boolean,
        payTypeList: MutableLiveData<List<FastPayType>>,
        statisticsSelectPayType: String,
        statisticsDefaultPayType: String
    ) {
        QuickPayTrackUseCase.reportPayTypeChoice(
            processToken,
            isDefaultPay,
            choosePayType,
            sceneType,
            isChecked,
            payTypeList,
            statisticsSelectPayType,
            statisticsDefaultPayType
        )
    }

    /**
     * 上报极速支付结果
     */
    fun reportPayResult(
            processToken: String,
            choosePayType: String,
            hasDefaultPayType: Boolean,
            resultId: String,
            sceneType: String
    ) {
        // resultId is whatever the caller passes; updateRemoteStatus sends "success" or the error
        // message.
        QuickPayTrackUseCase.reportPayResult(
                processToken,
                choosePayType,
                hasDefaultPayType,
                resultId,
                sceneType
        )
    }

    /**
     * 上传设置方式的埋点数据
     */
    fun uploadSettingTrace(
        subscriptionExtra: QuickPaySettingSubscriptionExtra?,
        statisticsFromId: String,
        fastPayType: FastPayType?
    ) {
        // A null extra, bizExt or payType is sent as an empty string, so the event is always
        // uploaded.
        AutoTrace.get().upload(
            PayEventParams.paytypeFromClick(
                subscriptionExtra?.bizExt?.processToken.orEmpty(),
                statisticsFromId,
                fastPayType?.payType.orEmpty()
            )
        )
    }

    /**
     * 远程状态更新
     */
    fun updateRemoteStatus(
        owner: LifecycleOwner,
        bizExt: BizExt?,
        choosePayType: String,
        hasDefaultPayType: Boolean,
        sceneType: String?,
        isChecked: Boolean,
        statisticsSelectPayType: String,
        statisticsDefaultPayType: String
    ) {
        // Without bizExt there is no processToken or countryCode, so nothing is tracked or
        // submitted.
        if (bizExt == null) return
        // Passes this view model's own payTypeList holder, not a caller-supplied list.
        updateSettingStatus(
            bizExt.processToken,
            hasDefaultPayType,
            choosePayType,
            sceneType.orEmpty(),
            isChecked,
            payTypeList,
            statisticsSelectPayType,
            statisticsDefaultPayType
        )
        // The returned LiveData may be null, in which case nothing is observed and no result is
        // reported. Observing with owner ties the callback to that lifecycle.
        PaySubscriptionManager.submitPaymentStatus(
            bizExt.processToken,
            choosePayType,
            if (hasDefaultPayType) FastPayStatus.OPEN.type else FastPayStatus.CLOSE.type,
            bizExt.countryCode
        )?.observe(owner) {
            // Loading and other non-final statuses are ignored, so exactly one report follows each
            // success or error emission.
            when (it.status) {
                Status.SUCCESS -> reportPayResult(
                    bizExt.processToken,
                    choosePayType,
                    hasDefaultPayType,
                    "success",
                    sceneType.orEmpty()
                )
                // message.toString() turns a null message into the text "null".
                Status.ERROR -> reportPayResult(
                    bizExt.processToken,
                    choosePayType,
                    hasDefaultPayType,
                    it.message.toString(),
                    sceneType.orEmpty()
                )
                else -> Unit
            }
        }
    }

    /**
     * Returns the value of OpenQuickPayUseCase.isLegacyFingerprintDevice unchanged.
     */
    fun isQuickPayOpen(): Boolean {
        return OpenQuickPayUseCase.isLegacyFingerprintDevice()
    }

    /**
     * Returns OpenQuickPayUseCase.isCaptchaCancel for the given device id, which may be null.
     */
    fun isQuickPayOpenFor(deviceId: String?): Boolean {
        return OpenQuickPayUseCase.isCaptchaCancel(deviceId)
    }

    fun checkSafeTip(
        activity: ComponentActivity,
        processToken: String?,
        payType: String?,
        orderInfo: OrderInfo?,
        requestPkg: String?,
        finishActivity: Boolean
    ): Boolean {
        // Returns whatever TradeFacade.payWithCallback reports. The lambda runs as that call's
        // callback.
        return TradeFacade.payWithCallback(
            activity,
            processToken,
            payType,
            orderInfo,
            requestPkg,
            {
                // The activity is finished only when the caller asked for it; otherwise the
                // callback does nothing.
                if (finishActivity) {
                    activity.finish()
                }
            }
        )
    }

    /**
     * 关闭快捷支付
     */
    fun closeQuickPay(
        owner: LifecycleOwner,
        activity: ComponentActivity,
        paymentPassRequest: PaymentPassService?,
        processToken: String?,
        payType: String?,
        subscriptionExtra: QuickPaySubscriptionExtra,
        accessToken: String?,
        closeDoneFunc: (Boolean, String?, String?) -> Unit,
        loadingFunc: ((LoadingDialogType) -> Unit)?
    ) {
        // closeDoneFunc receives the outcome from the use case; this view model does not update
        // any LiveData on close.
        SettingQuickPayUseCase.closeQuickPay(
            owner,
            activity,
            paymentPassRequest,
            processToken,
            payType,
            subscriptionExtra,
            accessToken,
            closeDoneFunc,
            loadingFunc
        )
    }

    /**
     * 获取FingerprintAuthService实例
     */
    fun getSettingInfo(activity: Activity?): FingerprintAuthService? {
        // Returns the helper from getSafeHelper, typed as FingerprintAuthService; a null activity
        // is forwarded as is.
        return OpenQuickPayUseCase.getSafeHelper(activity)
    }

    fun getSettingRequest(activity: Activity?): PaymentPassService? {
        // Returns the helper from getFingerprintHelper, typed as PaymentPassService.
        return OpenQuickPayUseCase.getFingerprintHelper(activity)
    }

    /**
     * Returns the mutable holder, so callers can both set and observe it.
     */
    fun getPayTypeListData() = payTypeList

    fun getLoadingData() = loading

    fun getFingerprintEnabledData() = fingerprintEnabled

    fun getPasswordEnabledData() = passwordEnabled

    fun getFingerResultData() = fingerResult

    fun getQuickPayEnabledData() = quickPayEnabled

    fun launchQuickPaySettings(
        owner: LifecycleOwner,
        activity: ComponentActivity,
        paymentPassRequest: PaymentPassService?,
        fingerprintAuthService: FingerprintAuthService?,
        processToken: String?,
        payType: String?,
        subscriptionExtra: QuickPaySubscriptionExtra,
        sceneType: String?,
        source: String?,
        cancelProcessFunc: () -> Unit,
        loadingFunc: ((LoadingDialogType) -> Unit)?,
        refreshPasskeyRegisterStatusFunc: (result: Resource<FingerResultResponse>) -> Unit,
        openFingerResultCallback: (fingerResult: Boolean) -> Unit,
        startPasskeyRegisterFun: () -> Unit
    ) {
        // startFromSetting = true marks this call as coming from the settings path, unlike other
        // callers of openFingerPay. All outcomes are delivered through the passed callbacks.
        SettingQuickPayUseCase.openFingerPay(
            owner,
            activity,
            paymentPassRequest,
            fingerprintAuthService,
            processToken,
            payType,
            subscriptionExtra,
            sceneType,
            source,
            cancelProcessFunc,
            loadingFunc,
            refreshPasskeyRegisterStatusFunc,
            openFingerResultCallback,
            startPasskeyRegisterFun = startPasskeyRegisterFun,
            startFromSetting = true
        )
    }

    fun handlePassStatus(passStatus: Resource<PassAndFingerStatusResponse>) {
        // When data is null, supportFingerprint and frozenMinutes are sent as "null", because
        // toString is applied to nullable values, while the other three fields become empty
        // strings.
        QuickPayTrackUseCase.reportFingerprintStatus(
            passStatus.data?.supportFingerprint.toString(),
            passStatus.data?.fingerprintStatus.orEmpty(),
            passStatus.data?.pwdStatus.orEmpty(),
            passStatus.data?.quickPayStatus.orEmpty(),
            passStatus.data?.frozenMinutes.toString()
        )
    }

    fun resetToken(token: String) {
        // Only records the token for tracking; no token held here is reset.
        QuickPayTrackUseCase.reportProcessToken(token)
    }

    fun clearSettings() {
        // Sends the quick-pay entry event; no settings are cleared here.
        QuickPayTrackUseCase.reportQuickPayEntry()
    }

    fun verifyToken(token: String) {
        // Only reports the token as the chosen token; no check is made.
        QuickPayTrackUseCase.reportChooseToken(token)
    }

    fun reportResult(result: String, code: String, message: String) {
        QuickPayTrackUseCase.reportResultCode(result, code, message)
    }

    fun reportScene(sceneType: String) {
        QuickPayTrackUseCase.reportSceneType(sceneType)
    }

    fun finishSetting() {
        // Sends the scene-end tracking event.
        QuickPayTrackUseCase.reportSceneEnd()
    }

    fun dismissDialogs() {
        // Sends the scene-start tracking event; no dialogs are touched here.
        QuickPayTrackUseCase.reportSceneStart()
    }

    fun uploadButtonClick(reqpkg: String, token: String, btnId: String, action: String) {
        // Uploaded directly through AutoTrace rather than through QuickPayTrackUseCase.
        AutoTrace.get().upload(
                PayEventParams.quickSetBtnClick(
                        reqpkg,
                        token,
                        btnId,
                        action
                )
        )
    }

    fun notifyRequest(reqpkg: String, token: String) {
        // Only reports the request for tracking; no quick-pay flow is started.
        QuickPayTrackUseCase.reportOpenQuickPay(reqpkg, token)
    }

    fun updateToken(token: String) {
        // Reports the token alone; nothing in this view model is changed.
        QuickPayTrackUseCase.reportTokenOnly(token)
    }

    fun reportQuickPayFrom(processToken: String, payType: String, from: String) {
        // Goes through FreePwdPayUseCase, the only call in this class that uses that use case.
        FreePwdPayUseCase.reportPayStart(processToken, payType, from)
    }
}
