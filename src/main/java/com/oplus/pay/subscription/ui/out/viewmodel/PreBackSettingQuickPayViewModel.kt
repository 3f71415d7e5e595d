/*
 * Backs the quick-pay (password-free payment) settings screens. It holds LiveData for the list of
 * fast-pay types and for several open, close, scene and enabled flags, plus an event holder for
 * fingerprint results. Getters hand callers the mutable holders, so callers can observe them and
 * also write to them. Almost every action method forwards its arguments unchanged to a use case
 * object, to TradeFacade, or to AutoTrace event uploads, and keeps no state of its own.
 * updateDefaultPayTypes and updateRemoteStatus are the only methods that read or change payTypes,
 * and only updateRemoteStatus observes a result through the lifecycle owner it is given.
 */
package com.oplus.pay.subscription.ui.out.viewmodel

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.biz.FastPayStatus
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.safe.model.response.FingerResultResponse
import com.oplus.pay.safe.model.response.PassAndFingerStatusResponse
import com.oplus.pay.settings.PaySettingsFacade
import com.oplus.pay.settings.api.model.FastPayType
import com.oplus.pay.subscription.model.QuickPaySettingSubscriptionExtra
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.ui.out.usecase.PreBackOpenQuickPayUseCase
import com.oplus.pay.subscription.ui.out.usecase.PreBackSettingQuickPayUseCase
import com.oplus.pay.subscription.usecase.FreePwdPayUseCase
import com.oplus.pay.subscription.usecase.LoadingDialogType
import com.oplus.pay.subscription.usecase.OpenQuickPayUseCase
import com.oplus.pay.subscription.usecase.QuickPayTrackUseCase
import com.platform.usercenter.trace.rumtime.AutoTrace
import account.SingleLiveEvent
import app.analytics.PayEventParams
import mo.FingerprintAuthService
import mo.PaymentPassService
import pay.facade.TradeFacade

/**
 * @desc 免密设置UI辅助
 */
class PreBackSettingQuickPayViewModel : ViewModel() {

    /**
     * Created with no initial value, so it reads null until someone sets it, even though the type
     * is Boolean. This class never assigns it; only holders obtained from getEnabledStateValue
     * can.
     */
    private var enabledState = MutableLiveData<Boolean>()

    /**
     * 列表用数据
     */
    private var payTypes = MutableLiveData<List<FastPayType>?>()

    /**
     * The open, close and scene flags start explicitly at null, so observers can tell "not decided
     * yet" apart from false. This class never writes them.
     */
    private val openState = MutableLiveData<Boolean?>(null)
    private val closeState = MutableLiveData<Boolean?>(null)
    private val sceneState = MutableLiveData<Boolean?>(null)
    /**
     * Starts with a null value. getResultCallback returns this same instance, and nothing in this
     * class posts to it.
     */
    private val fingerResult = SingleLiveEvent<Resource<FingerResultResponse>?>(null)

    /**
     * 更新免密支付设置
     */
    fun updateDefaultPayTypes(isQuickPay: Boolean, quickPayType: FastPayType?) {
        // The list that map returns is thrown away. The effect comes from setting defaultPayType
        // on each element in place. Example: for types A and B with isQuickPay true and
        // quickPayType B, A becomes N and B becomes Y. With isQuickPay false, both become N. If
        // payTypes holds null, nothing happens.
        payTypes.value?.map {
            it.defaultPayType = BizResultType.N.value
            if (isQuickPay) {
                if (it.payType == quickPayType?.payType) {
                    it.defaultPayType = BizResultType.Y.value
                }
            }
            it
        }
        // Changing elements in place does not notify LiveData observers, so the same list is
        // assigned again to fire them. setValue must run on the main thread.
        payTypes.value = payTypes.value
    }

    /**
     * 开通免密支付
     */
    fun startQuickPayWithLoading(
        owner: LifecycleOwner,
        activity: ComponentActivity,
        paymentPassService: PaymentPassService?,
        processToken: String?,
        fastPayType: String?,
        statisticsFromId: String?,
        reqPkg: String?,
        subscriptionExtra: QuickPaySubscriptionExtra,
        defaultProcessToken: String?,
        showLoadingDialog: ((LoadingDialogType) -> Unit)?,
    ) {
        // Passes every argument straight to PreBackSettingQuickPayUseCase.startModifyPaymentPass.
        // Nothing is stored here, and any result reaches the caller only through the callbacks or
        // LiveData that the use case itself uses.
        PreBackSettingQuickPayUseCase.startModifyPaymentPass(
            owner,
            activity,
            paymentPassService,
            processToken,
            fastPayType,
            statisticsFromId,
            reqPkg,
            subscriptionExtra,
            defaultProcessToken,
            showLoadingDialog
        )
    }

    /**
     * 开通免密支付
     */
    fun startSettingQuickPay(
        owner: LifecycleOwner,
        activity: ComponentActivity,
        paymentPassService: PaymentPassService?,
        processToken: String?,
        fastPayType: String?,
        statisticsFromId: String?,
        reqPkg: String?,
        subscriptionExtra: QuickPaySubscriptionExtra,
        showLoadingDialog: ((LoadingDialogType) -> Unit)?,
    ) {
        // Same forwarding pattern as startQuickPayWithLoading, but it calls startResetPaymentPass
        // and has no defaultProcessToken to pass.
        PreBackSettingQuickPayUseCase.startResetPaymentPass(
            owner,
            activity,
            paymentPassService,
            processToken,
            fastPayType,
            statisticsFromId,
            reqPkg,
            subscriptionExtra,
            showLoadingDialog
        )
    }

    /**
     * 选择支付方式
     * @param processToken token
     * @param isSelected 是否默认
     * @param choosePayType 支付方式
     */
    fun submitPayTypeSelection(
        processToken: String,
        isSelected: Boolean,
        choosePayType: String,
        sceneType: String,
        hasPwdPay: Boolean,
        payTypeList: MutableLiveData<List<FastPayType>?>,
        statisticsSelectPayType: String,
        statisticsDefaultPayType: String
    ) {
        // payTypeList is passed as the LiveData holder itself, not as a snapshot. The tracker
        // therefore sees whatever list the holder contains when it reads it.
        QuickPayTrackUseCase.reportPayTypeChoice(
            processToken,
            isSelected,
            choosePayType,
            sceneType,
            hasPwdPay,
            payTypeList,
            statisticsSelectPayType,
            statisticsDefaultPayType
        )
    }

    fun reportRemoteStatus(
        processToken: String,
        choosePayType: String,
        hasPwdPay: Boolean,
        resultId: String,
        sceneType: String
    ) {
        // resultId is either the literal "success" or an error message, as supplied by
        // updateRemoteStatus.
        QuickPayTrackUseCase.reportPayResult(processToken, choosePayType, hasPwdPay, resultId, sceneType)
    }

    fun uploadDradaRel(extra: QuickPaySettingSubscriptionExtra?, statisticsFromId: String, fastPayType: FastPayType?) {
        // A missing process token or pay type is sent as an empty string, so the event always gets
        // non-null fields.
        AutoTrace.get().upload(
            PayEventParams.paytypeFromClick(
                extra?.bizExt?.processToken ?: "",
                statisticsFromId,
                fastPayType?.payType ?: ""
            )
        )
    }

    fun updateRemoteStatus(
        owner: LifecycleOwner,
        bizExt: BizExt?,
        choosePayType: String,
        hasDefaultPayType: Boolean,
        sceneType: String?,
        fromUpload: Boolean,
        statisticsSelectPayType: String,
        statisticsDefaultPayType: String
    ) {
        // If bizExt is null, the whole method does nothing: no selection report and no remote
        // query.
        bizExt?.let {
            // The selection is reported before the remote query starts. fromUpload is passed on as
            // hasPwdPay, and this.payTypes is passed as the list holder.
            submitPayTypeSelection(
                it.processToken,
                hasDefaultPayType,
                choosePayType,
                sceneType ?: "",
                fromUpload,
                this.payTypes,
                statisticsSelectPayType,
                statisticsDefaultPayType
            )
            // hasDefaultPayType decides the requested status: true asks for OPEN, false asks for
            // CLOSE.
            val resultCallback = PaySettingsFacade.queryResultData(
                it.processToken,
                choosePayType,
                if (hasDefaultPayType) FastPayStatus.OPEN.type else FastPayStatus.CLOSE.type,
                it.countryCode
            )
            // The observer is tied to the owner's lifecycle. Each call creates a new query and a
            // new observer, so calling this twice reports twice.
            resultCallback.observe(owner) { resource ->
                when (resource.status) {
                    Status.SUCCESS -> {
                        // A success is reported with the fixed result id "success".
                        reportRemoteStatus(it.processToken, choosePayType, hasDefaultPayType, "success", sceneType ?: "")
                    }
                    Status.ERROR -> {
                        // The error message becomes the result id. A null message turns into the
                        // text "null" through Kotlin's nullable toString.
                        reportRemoteStatus(it.processToken, choosePayType, hasDefaultPayType, resource.message.toString(), sceneType ?: "")
                    }
                    else -> {
                        //do nothing
                    }
                }
            }
        }
    }

    fun createSettingParams(activity: Activity?, processToken: String): PaymentPassService? {
        // Returns whatever the use case builds, which may be null, for example when activity is
        // null and the use case cannot build one.
        return PreBackOpenQuickPayUseCase.getPaymentPassHandler(activity, processToken)
    }

    fun createOpenParams(activity: Activity?): FingerprintAuthService? {
        return PreBackOpenQuickPayUseCase.getFingerprintAuthService(activity)
    }

    fun isOpenQuickPay(): Boolean {
        // Returns the use case's legacy-fingerprint-device check as is.
        return OpenQuickPayUseCase.isLegacyFingerprintDevice()
    }

    fun isQuickPayEnabled(reqPkg: String?): Boolean {
        // Returns the use case's captcha-cancel check for reqPkg as is.
        return OpenQuickPayUseCase.isCaptchaCancel(reqPkg)
    }

    /**
     * @return Boolean
     */
    fun checkSafeTip(
        activity: ComponentActivity,
        processToken: String?,
        fastPayType: String?,
        info: OrderInfo?,
        reqPkg: String?,
        finishActivity: Boolean
    ): Boolean {
        // Returns TradeFacade's result directly. The callback closes the activity only when
        // finishActivity is true, and it keeps a reference to the activity until TradeFacade drops
        // the callback.
        return TradeFacade.payWithCallback(activity, processToken, fastPayType, info, reqPkg, {
            if (finishActivity) {
                activity.finish()
            }
        })
    }

    /**
     * 各个免密设置相关页面，关闭免密支付
     *
     * @param owner LifecycleOwner
     * @param paymentPassService PaymentPassService
     * @param processToken String
     * @param fastPayType String
     * @param subscriptionExtra QuickPaySubscriptionExtra
     * @param closeDoneFunc (Boolean, String, String) -> Unit
     * @param showLoadingDialog (LoadingDialogType) -> Unit
     */
    fun closeQuickPay(
        owner: LifecycleOwner,
        activity: ComponentActivity,
        paymentPassService: PaymentPassService?,
        processToken: String?,
        fastPayType: String?,
        subscriptionExtra: QuickPaySubscriptionExtra,
        defaultProcessToken: String?,
        closeDoneFunc: (Boolean, String?, String?) -> Unit,
        showLoadingDialog: ((LoadingDialogType) -> Unit)?,
    ) {
        // closeDoneFunc is passed through, so the caller learns the outcome from the use case and
        // not from any state held here.
        PreBackSettingQuickPayUseCase.closeQuickPay(
            owner,
            activity,
            paymentPassService,
            processToken,
            fastPayType,
            subscriptionExtra,
            defaultProcessToken,
            closeDoneFunc,
            showLoadingDialog
        )
    }

    /**
     * 处理免密支付设置状态
     */
    fun handlePassStatus(passStatus: Resource<PassAndFingerStatusResponse>) {
        // supportFingerprint and frozenMinutes go through toString, so missing data is sent as
        // "null". The other three fields fall back to an empty string instead.
        QuickPayTrackUseCase.reportFingerprintStatus(
            passStatus.data?.supportFingerprint.toString(),
            passStatus.data?.fingerprintStatus ?: "",
            passStatus.data?.pwdStatus ?: "",
            passStatus.data?.quickPayStatus ?: "",
            passStatus.data?.frozenMinutes.toString()
        )
    }

    /**
     * 取消申请
     * @param token String
     */
    fun cancelProcess(token: String) {
        // Each of the process methods below maps to exactly one QuickPayTrackUseCase report call
        // and changes no state here.
        QuickPayTrackUseCase.reportProcessToken(token)
    }

    fun resetProcess() {
        QuickPayTrackUseCase.reportQuickPayEntry()
    }

    /**
     * 开始申请
     * @param token String
     */
    fun startProcess(token: String) {
        // Only reports the token, through reportChooseToken. No request is started from this
        // class.
        QuickPayTrackUseCase.reportChooseToken(token)
    }

    /**
     * 结束申请
     * @param result String
     * @param code String
     * @param message String
     */
    fun reportResult(result: String, code: String, message: String) {
        // The three strings are passed on unchanged, in the order result, code, message.
        QuickPayTrackUseCase.reportResultCode(result, code, message)
    }

    fun notifySceneChanged(sceneType: String) {
        QuickPayTrackUseCase.reportSceneType(sceneType)
    }

    fun finishProcess() {
        // Calls reportSceneStart, while dismissProcess calls reportSceneEnd.
        QuickPayTrackUseCase.reportSceneStart()
    }

    fun dismissProcess() {
        QuickPayTrackUseCase.reportSceneEnd()
    }

    /**
     * 记录按钮点击信息
     * @param btnId String
     * @param action String
     */
    fun uploadButtonClick(reqpkg: String, token: String, btnId: String, action: String) {
        // The upload fields are passed in the order reqpkg, token, btnId, action. The KDoc covers
        // only btnId and action.
        AutoTrace.get().upload(
            PayEventParams.quickSetBtnClick(reqpkg, token, btnId, action)
        )
    }

    /**
     * @param reqpkg String
     * @param token String
     */
    fun requestQuickPayAction(reqpkg: String, token: String) {
        // Only reports the package and token; opening quick pay is left to other methods.
        QuickPayTrackUseCase.reportOpenQuickPay(reqpkg, token)
    }

    /**
     * 仅仅取消申请
     * @param token String
     */
    fun cancelRequest(token: String) {
        // Calls reportTokenOnly, a different report from the reportProcessToken used by
        // cancelProcess.
        QuickPayTrackUseCase.reportTokenOnly(token)
    }

    fun reportPayStatus(processToken: String, payType: String, from: String) {
        // Goes to FreePwdPayUseCase rather than QuickPayTrackUseCase, with the arguments in the
        // same order.
        FreePwdPayUseCase.reportPayStart(processToken, payType, from)
    }

    /**
     * 指纹校验
     */
    fun startPasskeyRegistration(
        owner: LifecycleOwner,
        activity: ComponentActivity,
        paymentPassService: PaymentPassService?,
        fingerprintAuth: FingerprintAuthService?,
        processToken: String?,
        fastPayType: String?,
        subscriptionExtra: QuickPaySubscriptionExtra,
        defaultProcessToken: String?,
        statisticsFromId: String?,
        cancelProcessFunc: () -> Unit,
        showLoadingDialog: ((LoadingDialogType) -> Unit)?,
        refreshPasskeyRegisterStatusFunc: (Resource<FingerResultResponse>) -> Unit,
        openFingerResultCallback: (Boolean) -> Unit,
        startPasskeyRegisterFun: () -> Unit
    ) {
        // Always asks the use case to verify the user's real name, because needVerifyRealName is
        // fixed to true. The callbacks carry the fingerprint result back to the caller;
        // fingerResult is not updated here.
        PreBackSettingQuickPayUseCase.openFingerPay(
            owner,
            activity,
            paymentPassService,
            fingerprintAuth,
            processToken,
            fastPayType,
            subscriptionExtra,
            defaultProcessToken,
            statisticsFromId,
            cancelProcessFunc,
            showLoadingDialog,
            refreshPasskeyRegisterStatusFunc,
            openFingerResultCallback,
            startPasskeyRegisterFun = startPasskeyRegisterFun,
            needVerifyRealName = true
        )
    }

    /**
     * 获取指纹校验结果
     */
    fun getResultCallback(): SingleLiveEvent<Resource<FingerResultResponse>?> {
        // Returns the same instance on every call, so all observers share one event source.
        return fingerResult
    }

    /**
     * The getters return the mutable holders themselves, so anything that can call them can also
     * change the screen state.
     */
    fun getPayTypesValue(): MutableLiveData<List<FastPayType>?> = payTypes

    fun getEnabledStateValue(): MutableLiveData<Boolean> = enabledState

    fun getCloseStateValue(): MutableLiveData<Boolean?> = closeState

    fun getOpenStateValue(): MutableLiveData<Boolean?> = openState

    fun getSceneStateValue(): MutableLiveData<Boolean?> = sceneState
}
