/*
 * Runs the payment-password flows (create, reset, modify, authenticate and the plain start-setting
 * fetch) for an activity held through a soft reference, by chaining LiveData stages. Each public
 * flow first observes a real-name ticket LiveData. On success it asks the view model for
 * pass-setting data, copies that response into a fresh start-setting LiveData, and on its success
 * shows either the scene container or the password fragment with a PaymentPassAuthCallback. The
 * caller gets a MediatorLiveData back at once, which is later set to an error, a loading state or
 * whatever the view model's finish observer writes. The view model, the reused UI pieces, the
 * start-setting cache and the loading dialog are shared by every flow of one instance and are
 * created lazily from the activity reference.
 */
package com.oplus.pay.safe.observer

import android.text.TextUtils
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import app.dialog2.PayDialogs
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import app.livedata.EmptyLiveData
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.safe.model.FingerPrintCode
import com.oplus.pay.safe.model.PaymentPassSceneStatus
import com.oplus.pay.safe.model.PaymentPassSetStatus
import com.oplus.pay.safe.model.PaymentPassViewContent
import com.oplus.pay.safe.model.response.PassAndFingerStatusResponse
import com.oplus.pay.safe.model.response.PassStartSettingResponse
import com.oplus.pay.safe.model.response.PaymentPassActionType
import com.oplus.pay.safe.model.response.PaymentPassResultResponse
import com.oplus.pay.safe.model.response.SceneType
import com.oplus.pay.safe.ui.PaySceneFragmentContainer
import com.oplus.pay.safe.ui.PaymentPassCallback
import com.oplus.pay.safe.ui.PaymentPassFragment
import com.oplus.pay.safe.viewmodel.PaymentPassViewModel
import pay.model.PassInfo
import pay.model.PayScenePaymentViewContent
import pay.model.PaymentPassSetData
import pay.realname.RealNameTicketResponse
import mo.PaymentPassService
import ui.util.showProgressWithTips
import java.lang.ref.SoftReference

/**
 * 支付密码观察者，供各支付场景使用
 */
class PaymentPassObserver(private val activityRef: SoftReference<ComponentActivity>) :
    PaymentPassService {
    
    /**
     * Resolved once, on first access. If the activity has already been collected at that moment,
     * the value stays null for the life of this object and every view-model call below becomes a
     * no-op that yields null. The NONE mode adds no locking.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        activityRef.get()?.let {
            ViewModelProvider(it)[PaymentPassViewModel::class.java]
        }
    }
    
    /**
     * Reused across flows: showSceneFragment creates it only while this is null and keeps it for
     * later QUICK_PAY_SCENE requests.
     */
    internal var sceneContainer: PaySceneFragmentContainer? = null
    
    /**
     * Same reuse rule as sceneContainer, but for the QUICK_PAY_SET_SCENE path. A new fragment is
     * made only while this is null.
     */
    internal var paymentPassFragment: PaymentPassFragment? = null
    
    /**
     * Built on the first show or hide. Reading it throws IllegalStateException if the activity
     * reference has been cleared by then. Touches outside the dialog do not cancel it.
     */
    private val loadingDialog: AlertDialog by lazy(LazyThreadSafetyMode.NONE) {
        val activity = activityRef.get()
            ?: throw IllegalStateException("Activity reference is null")
        PayDialogs.createProgressDialog(activity).apply {
            setCanceledOnTouchOutside(false)
        }
    }
    
    /**
     * Empties the start-setting cache so that handleSettingResult accepts the next result. The
     * no-real-name auth path uses this as its clear callback.
     */
    override fun clearPaymentPass() {
        viewModel?.getStartSettingData()?.value = null
    }
    
    /**
     * Reset flow. The ticket function is optional here; without it the source is an EmptyLiveData.
     * Only the SUCCESS and ERROR statuses of the ticket are acted on.
     */
    override fun startResetPaymentPass(
        activity: ComponentActivity,
        token: String?,
        scene: String,
        entryScene: String?,
        randomId: String,
        countryCode: String,
        realNameTicketFun: (() -> MutableLiveData<Resource<RealNameTicketResponse>>)?
    ): LiveData<Resource<String>> {
        PayLogUtil.logInfoWithTag(TAG, "startResetPaymentPass")
        // Returned to the caller right away. A MediatorLiveData observes its sources only while it
        // has an active observer itself, so nothing below runs until the caller observes it.
        val resetPaymentResult = MediatorLiveData<Resource<String>>()
        val realNameTicketResponse: LiveData<Resource<RealNameTicketResponse>> =
            realNameTicketFun?.invoke() ?: EmptyLiveData.create(null)
        // This block runs again on every emission of the ticket source, so a second SUCCESS starts
        // a second RESET request.
        resetPaymentResult.addSource(realNameTicketResponse) { realNameRes ->
            when (realNameRes?.status) {
                Status.SUCCESS -> {
                    // Unlike the create and modify flows, a missing risk account info or an empty
                    // ticket is not treated as an error here. The nulls are simply passed on to
                    // startRestPaymentImpl.
                    val info = ConfigHelper.getRiskAccountAuthInfo()
                    startRestPaymentImpl(
                        activity,
                        token,
                        realNameRes.data?.ticket,
                        info?.appId,
                        info?.realNameVerifyBizId,
                        entryScene,
                        randomId,
                        countryCode,
                        resetPaymentResult
                    )
                }
                
                Status.ERROR -> {
                    // Code and message go through toString(), so a null code or message becomes
                    // the text "null" in the error. The same holds for every errorWithCode call
                    // below.
                    resetPaymentResult.value = Resource.errorWithCode(
                        realNameRes.code.toString(),
                        realNameRes.message.toString()
                    )
                }
                
                else -> {}
            }
        }
        return resetPaymentResult
    }
    
    /**
     * Fetches start-setting data with no auth ticket. On every emission it offers the result to
     * the cache through handleSettingResult first, then passes it to the caller's callback, which
     * may be null.
     */
    override fun startPaymentSetting(
        activity: ComponentActivity,
        token: String?,
        scene: String?,
        countryCode: String,
        callback: ((Resource<PassStartSettingResponse>?) -> Unit)?
    ) {
        // The scene is passed through initStartPaymentPassAuthImpl into the second argument of
        // getPassStartSetting, the slot that the auth flow fills with safeParam.
        initStartPaymentPassAuthImpl(activity, token, null, scene, countryCode) { res ->
            handleSettingResult(res)
            callback?.invoke(res)
        }
    }
    
    /**
     * Keeps only the first non-null result. Once a value is cached, later ones are ignored until
     * clearPaymentPass resets it, and a null input leaves the cache as it is. Example: results A
     * then B arrive; A is kept and B is dropped. After clearPaymentPass, B would be stored.
     */
    override fun handleSettingResult(resource: Resource<PassStartSettingResponse>?) {
        if (viewModel?.getStartSettingData()?.value != null) {
            return
        }
        if (resource != null) {
            viewModel?.getStartSettingData()?.value = resource
        }
    }
    
    /**
     * Create flow, logged under the create name. The loading dialog is shown as soon as the ticket
     * succeeds, and each path that ends before a setting request is made hides it again.
     */
    override fun startPassVerify(
        activity: ComponentActivity,
        token: String?,
        entryScene: String?,
        countryCode: String,
        randomId: String,
        realNameTicketFun: () -> LiveData<Resource<RealNameTicketResponse>>
    ): LiveData<Resource<String>> {
        PayLogUtil.logInfoWithTag(TAG, "startCreatePaymentPass")
        val createPaymentPassResult = MediatorLiveData<Resource<String>>()
        // Unlike reset, the ticket function is required and is invoked once per call.
        val realNameTicketResponse = realNameTicketFun.invoke()
        createPaymentPassResult.addSource(realNameTicketResponse) { realNameRes ->
            when (realNameRes?.status) {
                Status.SUCCESS -> {
                    // Shown before the ticket is checked, so each exit below that does not start
                    // the CREATE request has to hide it itself.
                    showLoadingDialog()
                    PayLogUtil.logInfoWithTag(TAG, "startCreatePaymentPass#realNameTicketFun#SUCCESS")
                    val ticket = realNameRes.data?.ticket
                    // A null or empty ticket falls through to the error after this block.
                    if (!TextUtils.isEmpty(ticket)) {
                        // Without risk account auth info the flow ends in an error carrying the
                        // ticket's own code and message, even though the ticket request succeeded.
                        ConfigHelper.getRiskAccountAuthInfo()?.let { info ->
                            startCreatePaymentPassImpl(
                                activity,
                                token,
                                ticket,
                                info.appId,
                                info.realNameVerifyBizId,
                                entryScene,
                                randomId,
                                countryCode,
                                createPaymentPassResult
                            )
                        } ?: run {
                            hideLoadingDialog()
                            createPaymentPassResult.value = Resource.errorWithCode(
                                realNameRes.code.toString(),
                                realNameRes.message.toString()
                            )
                        }
                        // Returns from the observer lambda only, which skips the empty-ticket
                        // error below.
                        return@addSource
                    }
                    hideLoadingDialog()
                    PayLogUtil.logInfoWithTag(
                        TAG,
                        "startCreatePaymentPass#realNameTicketFun#SUCCESS ticket is null"
                    )
                    // The error reuses the SUCCESS resource's code and message, because no
                    // separate error value exists for an empty ticket.
                    createPaymentPassResult.value = Resource.errorWithCode(
                        realNameRes.code.toString(),
                        realNameRes.message.toString()
                    )
                }
                
                // The dialog was never shown on this path, so there is nothing to hide.
                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag(TAG, "startCreatePaymentPass#realNameTicketFun#ERROR")
                    createPaymentPassResult.value = Resource.errorWithCode(
                        realNameRes.code.toString(),
                        realNameRes.message.toString()
                    )
                }
                
                else -> {}
            }
        }
        return createPaymentPassResult
    }
    
    /**
     * A null token is sent as an empty string. The result is null when the view model could not be
     * created.
     */
    override fun hasPaymentPass(token: String?): Boolean? {
        return viewModel?.hasPaymentPassFlag(token.orEmpty())
    }
    
    /**
     * Modify flow. It follows the create flow but shows no loading dialog, and it has an extra
     * path for a ticket-less SUCCESS that needs no real-name check. authPwdTicket is not used for
     * the ticket; it goes to the finish observer.
     */
    override fun startPassSetup(
        activity: ComponentActivity,
        token: String?,
        authPwdTicket: String,
        entryScene: String?,
        randomId: String,
        countryCode: String,
        realNameTicketFun: () -> MutableLiveData<Resource<RealNameTicketResponse>>
    ): LiveData<Resource<String>> {
        PayLogUtil.logInfoWithTag(TAG, "startModifyPaymentPass")
        val modifyPaymentResult = MediatorLiveData<Resource<String>>()
        val realNameTicketResponse = realNameTicketFun.invoke()
        modifyPaymentResult.addSource(realNameTicketResponse) { realNameRes ->
            when (realNameRes?.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag(TAG, "startModifyPaymentPass#realNameTicketFun#SUCCESS")
                    val ticket = realNameRes.data?.ticket
                    if (!TextUtils.isEmpty(ticket)) {
                        // As in the create flow, missing risk account info ends the flow with the
                        // ticket's code and message.
                        ConfigHelper.getRiskAccountAuthInfo()?.let { info ->
                            startModifyPaymentPassImpl(
                                activity,
                                token,
                                ticket,
                                info.appId,
                                info.realNameVerifyBizId,
                                entryScene,
                                authPwdTicket,
                                randomId,
                                countryCode,
                                modifyPaymentResult
                            )
                        } ?: run {
                            modifyPaymentResult.value = Resource.errorWithCode(
                                realNameRes.code.toString(),
                                realNameRes.message.toString()
                            )
                        }
                        return@addSource
                    }
                    PayLogUtil.logInfoWithTag(
                        TAG,
                        "startModifyPaymentPass#realNameTicketFun#SUCCESS ticket is null"
                    )
                    // A SUCCESS with no ticket and this code starts the UPDATE request with a null
                    // ticket, appId and bizId instead of failing.
                    if (realNameRes.data?.code == "error_code_safe_center_not_need_verify_real_name") {
                        // 可信设备无需实名校验
                        PayLogUtil.logInfoWithTag(TAG, "trust device no verify")
                        startModifyPaymentPassImpl(
                            activity,
                            token,
                            null,
                            null,
                            null,
                            entryScene,
                            authPwdTicket,
                            randomId,
                            countryCode,
                            modifyPaymentResult
                        )
                        return@addSource
                    }
                    // Any other ticket-less SUCCESS is reported as an error with the ticket
                    // response's status code and message.
                    modifyPaymentResult.value = Resource.errorWithCode(
                        realNameRes.code.toString(),
                        realNameRes.message.toString()
                    )
                }
                
                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag(TAG, "startModifyPaymentPass#realNameTicketFun#ERROR")
                    modifyPaymentResult.value = Resource.errorWithCode(
                        realNameRes.code.toString(),
                        realNameRes.message.toString()
                    )
                }
                
                else -> {}
            }
        }
        return modifyPaymentResult
    }
    
    /**
     * Auth flow. Unlike create and modify, it never reads the risk account info. The ticket goes
     * straight to startPaymentPassAuthImpl together with safeParam, the scene and the display
     * fields: currency, transaction text and finger-pay support.
     */
    override fun startPaymentPassAuth(
        activity: ComponentActivity,
        token: String?,
        safeParam: String?,
        randomId: String,
        countryCode: String,
        realNameTicketFun: () -> MutableLiveData<Resource<RealNameTicketResponse>>,
        scene: String,
        currency: String?,
        transactionText: String?,
        supportFingerPayType: Boolean?
    ): LiveData<Resource<PaymentPassResultResponse>> {
        PayLogUtil.logInfoWithTag(TAG, "startPaymentPassAuth")
        val authPaymentPassResult = MediatorLiveData<Resource<PaymentPassResultResponse>>()
        val realNameTicketResponse = realNameTicketFun.invoke()
        authPaymentPassResult.addSource(realNameTicketResponse) { realNameRes ->
            when (realNameRes?.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag(TAG, "startPaymentPassAuth#realNameTicketFun#SUCCESS")
                    val ticket = realNameRes.data?.ticket
                    if (!TextUtils.isEmpty(ticket)) {
                        // Passes no data or clear functions, so the implementation always requests
                        // fresh start-setting data with this ticket.
                        startPaymentPassAuthImpl(
                            activity,
                            token,
                            ticket,
                            safeParam,
                            randomId,
                            scene,
                            countryCode,
                            authPaymentPassResult,
                            currency,
                            transactionText,
                            supportFingerPayType
                        )
                        return@addSource
                    }
                    PayLogUtil.logInfoWithTag(
                        TAG,
                        "startPaymentPassAuth#realNameTicketFun#SUCCESS ticket is null"
                    )
                    // An empty ticket with this error code means real-name checking is not
                    // required. The auth flow then reuses the start-setting data cached by
                    // handleSettingResult (a snapshot of it) instead of making a new startPassAuth
                    // request; with nothing cached the request is made. The second function
                    // clears that cache on every emission, so a stored result is consumed once.
                    if (realNameRes.data?.code == "error_code_safe_center_not_need_verify_real_name") {
                        // 无需实名时直接使用已获取的设置数据
                        PayLogUtil.logInfoWithTag(TAG, "no realNameTicketFun ")
                        startPaymentPassAuthImpl(
                            activity,
                            token,
                            null,
                            safeParam,
                            randomId,
                            scene,
                            countryCode,
                            authPaymentPassResult,
                            currency,
                            transactionText,
                            supportFingerPayType,
                            { viewModel?.getStartSettingData()?.value?.let { MutableLiveData(it) } },
                            { clearPaymentPass() }
                        )
                        return@addSource
                    }
                    // Any other empty-ticket SUCCESS ends as an error, the same as in the modify
                    // flow.
                    authPaymentPassResult.value = Resource.errorWithCode(
                        realNameRes.code.toString(),
                        realNameRes.message.toString()
                    )
                }
                
                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag(TAG, "startPaymentPassAuth#realNameTicketFun#ERROR")
                    authPaymentPassResult.value = Resource.errorWithCode(
                        realNameRes.code.toString(),
                        realNameRes.message.toString()
                    )
                }
                
                else -> {}
            }
        }
        return authPaymentPassResult
    }
    
    /**
     * Returns null when the view model is unavailable, which callers see as different from false.
     */
    override fun isPaymentPassSet(token: String?): Boolean? {
        return viewModel?.checkPaymentPassEnabled(token)
    }
    
    override fun queryPassStatus(
        token: String?,
        countryCode: String
    ): LiveData<Resource<PassAndFingerStatusResponse>> {
        // Falls back to an EmptyLiveData when the view model is missing or returns null, so
        // callers never receive null.
        return viewModel?.getPassAndFingerStatus(token, countryCode) ?: EmptyLiveData.create(null)
    }
    
    /**
     * The lifecycle callbacks only log. No flow state is created or released in any of them.
     */
    override fun onCreate(owner: LifecycleOwner) {
        PayLogUtil.logInfo("DefaultLifecycleObserver.onCreate")
    }
    
    override fun onStart(owner: LifecycleOwner) {
        PayLogUtil.logInfo("DefaultLifecycleObserver.onStart")
    }
    
    override fun onResume(owner: LifecycleOwner) {
        PayLogUtil.logInfo("DefaultLifecycleObserver.onResume")
    }
    
    override fun onPause(owner: LifecycleOwner) {
        PayLogUtil.logInfo("DefaultLifecycleObserver.onPause")
    }
    
    override fun onStop(owner: LifecycleOwner) {
        PayLogUtil.logInfo("DefaultLifecycleObserver.onStop")
    }
    
    override fun onDestroy(owner: LifecycleOwner) {
        PayLogUtil.logInfo("DefaultLifecycleObserver.onDestroy")
    }
    
    /**
     * Sends the RESET action. For each SUCCESS it builds a fresh pair of LiveData stages:
     * finishResetPaymentPassObserver is given setDataResult and resetPaymentResult, while
     * startPaymentPassDataValueObserver turns startSettingResult into the password UI.
     */
    private fun startRestPaymentImpl(
        activity: ComponentActivity,
        token: String?,
        ticket: String?,
        appId: String?,
        bizId: String?,
        entryScene: String?,
        randomId: String,
        countryCode: String,
        resetPaymentResult: MediatorLiveData<Resource<String>>
    ) {
        // Observed with the activity as the lifecycle owner, so LiveData removes the observer when
        // the activity is destroyed. With a null view model nothing is observed and the result
        // never emits from here.
        viewModel?.startPassSetting(
            activity,
            token,
            entryScene,
            ticket,
            appId,
            bizId,
            PaymentPassActionType.RESET.value,
            countryCode
        )?.observe(activity) { resource ->
            when (resource?.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag(TAG, "startResetPaymentPass#SUCCESS")
                    // Stamps the caller's token and country code on the response before forwarding
                    // it, so the data carries them into the next stages.
                    resource.data?.apply {
                        this.token = token
                        this.countryCode = countryCode
                    }
                    val startSettingResult =
                        MutableLiveData<Resource<PassStartSettingResponse>>(null)
                    val setDataResult = MutableLiveData<Resource<PaymentPassSetData>>(null)
                    // The hide lambda passed here is the only dismissal of the loading dialog in
                    // the reset flow.
                    viewModel?.finishResetPaymentPassObserver(
                        activity,
                        setDataResult,
                        resetPaymentResult,
                        randomId
                    ) {
                        hideLoadingDialog()
                    }
                    // The token argument holds the RESET scene status value, not the user token.
                    // The scene keeps its default of QUICK_PAY_SET_SCENE, so the password fragment
                    // is shown.
                    startPaymentPassDataValueObserver(
                        activity,
                        token = PaymentPassSceneStatus.RESET_PASS_TYPE.value,
                        startSettingResult = startSettingResult,
                        setDataResult = setDataResult,
                        result = resetPaymentResult
                    )
                    // Set only after both observers are registered, so neither misses the
                    // response. On SUCCESS this triggers startSceneFlow.
                    startSettingResult.value = resource
                }
                
                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag(TAG, "startResetPaymentPass#ERROR")
                    resetPaymentResult.value = Resource.errorWithCode(
                        resource.code.toString(),
                        resource.message.toString()
                    )
                }
                
                Status.LOADING -> {
                    // A loading state is forwarded with the request's code kept as it is.
                    resetPaymentResult.value = Resource.loading<String>(null).apply {
                        code = resource.code
                    }
                }
                
                else -> {}
            }
        }
    }
    
    /**
     * Create variant of the reset implementation. It also hides the loading dialog on SUCCESS, on
     * ERROR, and on a LOADING emission carrying the captcha-cancel code.
     */
    private fun startCreatePaymentPassImpl(
        activity: ComponentActivity,
        token: String?,
        ticket: String?,
        appId: String?,
        bizId: String?,
        entryScene: String?,
        randomId: String,
        countryCode: String,
        createPaymentPassResult: MediatorLiveData<Resource<String>>
    ) {
        // Sends the CREATE action. The stage wiring that follows matches the reset flow.
        viewModel?.startPassSetting(
            activity,
            token,
            entryScene,
            ticket,
            appId,
            bizId,
            PaymentPassActionType.CREATE.value,
            countryCode
        )?.observe(activity) { resource ->
            when (resource?.status) {
                Status.SUCCESS -> {
                    hideLoadingDialog()
                    PayLogUtil.logInfoWithTag(TAG, "startCreatePaymentPass#SUCCESS")
                    resource.data?.apply {
                        this.token = token
                        this.countryCode = countryCode
                    }
                    val startSettingResult =
                        MutableLiveData<Resource<PassStartSettingResponse>>(null)
                    val setDataResult = MutableLiveData<Resource<PaymentPassSetData>>(null)
                    viewModel?.finishCreatePaymentPassObserver(
                        activity,
                        setDataResult,
                        createPaymentPassResult,
                        randomId
                    ) {
                        hideLoadingDialog()
                    }
                    // Uses the SET scene status value as the token, again with the default
                    // QUICK_PAY_SET_SCENE.
                    startPaymentPassDataValueObserver(
                        activity,
                        token = PaymentPassSceneStatus.SET_PASS_TYPE.value,
                        startSettingResult = startSettingResult,
                        setDataResult = setDataResult,
                        result = createPaymentPassResult
                    )
                    startSettingResult.value = resource
                }
                
                Status.ERROR -> {
                    hideLoadingDialog()
                    PayLogUtil.logInfoWithTag(TAG, "startCreatePaymentPass#ERROR")
                    createPaymentPassResult.value = Resource.errorWithCode(
                        resource.code.toString(),
                        resource.message.toString()
                    )
                }
                
                Status.LOADING -> {
                    // Here the code is converted with toString(), so a null code becomes "null".
                    // The reset flow copies the code as it is.
                    createPaymentPassResult.value =
                        Resource<String>(Status.LOADING, null, null).apply {
                            code = resource.code.toString()
                        }
                    // 密码键盘取消
                    if (resource.code == FingerPrintCode.ERROR_CAPTCHA_CANCEL.type.toString()) {
                        hideLoadingDialog()
                    }
                }
                
                else -> {}
            }
        }
    }
    
    /**
     * Modify variant. It has no LOADING branch, so loading emissions of the UPDATE request are not
     * forwarded to the caller.
     */
    private fun startModifyPaymentPassImpl(
        activity: ComponentActivity,
        token: String?,
        ticket: String?,
        appId: String?,
        bizId: String?,
        entryScene: String?,
        authPwdTicket: String,
        randomId: String,
        countryCode: String,
        modifyPaymentResult: MediatorLiveData<Resource<String>>
    ) {
        viewModel?.startPassSetting(
            activity,
            token,
            entryScene,
            ticket,
            appId,
            bizId,
            PaymentPassActionType.UPDATE.value,
            countryCode
        )?.observe(activity) { resource ->
            when (resource?.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag(TAG, "startModifyPaymentPass#SUCCESS")
                    resource.data?.apply {
                        this.token = token
                        this.countryCode = countryCode
                    }
                    val startSettingResult =
                        MutableLiveData<Resource<PassStartSettingResponse>>(null)
                    val setDataResult = MutableLiveData<Resource<PaymentPassSetData>>(null)
                    // Only this finish observer receives authPwdTicket; the UPDATE setting request
                    // itself never sees it.
                    viewModel?.finishModifyPaymentPassObserver(
                        activity,
                        authPwdTicket,
                        setDataResult,
                        modifyPaymentResult,
                        randomId
                    ) {
                        hideLoadingDialog()
                    }
                    // Uses the MODIFY scene status value as the token.
                    startPaymentPassDataValueObserver(
                        activity,
                        token = PaymentPassSceneStatus.MODIFY_PASS_TYPE.value,
                        startSettingResult = startSettingResult,
                        setDataResult = setDataResult,
                        result = modifyPaymentResult
                    )
                    startSettingResult.value = resource
                }
                
                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag(TAG, "startModifyPaymentPass#ERROR")
                    modifyPaymentResult.value = Resource.errorWithCode(
                        resource.code.toString(),
                        resource.message.toString()
                    )
                }
                
                else -> {}
            }
        }
    }
    
    /**
     * Auth variant. When authDataFun is given, the start-setting data may come from the cache
     * instead of a new request. The optional callback sees every non-null emission before its
     * status is handled, and it is also handed to finishAuthPaymentPassObserver.
     */
    private fun startPaymentPassAuthImpl(
        activity: ComponentActivity,
        token: String?,
        ticket: String?,
        safeParam: String?,
        randomId: String,
        scene: String?,
        countryCode: String,
        authPaymentPassResult: MediatorLiveData<Resource<PaymentPassResultResponse>>,
        currency: String?,
        transactionText: String?,
        supportFingerPayType: Boolean?,
        authDataFun: (() -> LiveData<Resource<PassStartSettingResponse>>?)? = null,
        callback: ((Resource<PassStartSettingResponse>?) -> Unit)? = null
    ) {
        // The supplied function wins whenever it returns a LiveData (cached data).
        // startPassAuth is called only when no function is given or it returns null. authData is
        // null, and nothing is observed, when viewModel is null.
        val authData =
            authDataFun?.invoke() ?: viewModel?.getPassStartSetting(token, safeParam, ticket, countryCode)
        // Observed with the activity as the owner. In the cached path, the callback run for each
        // emission empties the cache, so the snapshot already being observed is the only one used.
        authData?.observe(activity) { resource ->
            resource?.let { callback?.invoke(it) }
            when (resource?.status) {
                Status.SUCCESS -> {
                    // Same stamping as the other flows. In the cached path this changes the cached
                    // response object itself.
                    resource.data?.apply {
                        this.token = token
                        this.countryCode = countryCode
                    }
                    val startSettingResult =
                        MutableLiveData<Resource<PassStartSettingResponse>>(null)
                    val setDataResult = MutableLiveData<Resource<PaymentPassSetData>>(null)
                    // A null safeParam or scene is passed as an empty string. Both helper
                    // functions are built around this observer.
                    viewModel?.finishAuthPaymentPassObserver(
                        activity, setDataResult, authPaymentPassResult, safeParam.orEmpty(), randomId,
                        scene.orEmpty(), StartPaymentPassAuthImplDismissFunc(this),
                        StartPaymentPassAuthImplClearFunc(this), callback
                    )
                    // Auth passes the caller's scene, so QUICK_PAY_SCENE opens the scene container;
                    // as in the other flows the token slot holds the scene status value.
                    startPaymentPassDataValueObserver(
                        activity,
                        scene,
                        PaymentPassSceneStatus.AUTH_PASS_TYPE.value,
                        startSettingResult,
                        setDataResult,
                        authPaymentPassResult,
                        currency,
                        transactionText,
                        supportFingerPayType
                    )
                    // Setting the value after both observers are attached starts the scene flow
                    // for this SUCCESS.
                    startSettingResult.value = resource
                }
                
                // There is no LOADING branch, so loading emissions leave the result at its last
                // value.
                Status.ERROR -> {
                    authPaymentPassResult.value = Resource.errorWithCode(
                        resource.code.toString(),
                        resource.message.toString()
                    )
                }
                
                else -> {}
            }
        }
    }
    
    /**
     * Forwards every emission to the callback unchanged, null included. Nothing happens when the
     * view model is null.
     */
    private fun initStartPaymentPassAuthImpl(
        activity: ComponentActivity,
        token: String?,
        authPwdTicket: String?,
        scene: String?,
        countryCode: String,
        callback: (Resource<PassStartSettingResponse>?) -> Unit
    ) {
        viewModel?.getPassStartSetting(token, scene, authPwdTicket, countryCode)
            ?.observe(activity) { resource ->
                callback.invoke(resource)
            }
    }
    
    /**
     * Generic over the result payload, so the String flows and the PaymentPassResultResponse auth
     * flow share it. Only SUCCESS moves on to the UI, ERROR is copied into the result, and other
     * statuses are ignored. A null startSettingResult means nothing is observed.
     */
    private fun <PaymentPassResultType> startPaymentPassDataValueObserver(
        activity: ComponentActivity,
        scene: String? = SceneType.QUICK_PAY_SET_SCENE.value,
        token: String?,
        startSettingResult: MutableLiveData<Resource<PassStartSettingResponse>>? = null,
        setDataResult: MutableLiveData<Resource<PaymentPassSetData>>?,
        result: MediatorLiveData<Resource<PaymentPassResultType>>,
        currency: String? = null,
        transactionText: String? = null,
        supportFingerPayType: Boolean? = null
    ) {
        startSettingResult?.observe(activity) { resource ->
            when (resource?.status) {
                Status.SUCCESS -> {
                    startSceneFlow(
                        activity,
                        scene,
                        token,
                        currency,
                        transactionText,
                        setDataResult,
                        startSettingResult,
                        result,
                        supportFingerPayType
                    )
                }
                
                Status.ERROR -> {
                    result.value = Resource.errorWithCode(
                        resource.code.toString(),
                        resource.message.toString()
                    )
                }
                
                else -> {}
            }
        }
    }
    
    /**
     * Combines the token (in every caller, the scene status value), this observer and the three
     * stage LiveData objects into one PaymentPassAuthCallback. A null token becomes an empty
     * string.
     */
    private fun <PaymentPassResultType> startSceneFlow(
        activity: ComponentActivity,
        scene: String?,
        token: String?,
        currency: String?,
        transactionText: String?,
        setDataResult: MutableLiveData<Resource<PaymentPassSetData>>?,
        startSettingResult: MutableLiveData<Resource<PassStartSettingResponse>>?,
        result: MediatorLiveData<Resource<PaymentPassResultType>>,
        supportFingerPayType: Boolean?
    ) {
        showSceneFragment(
            activity,
            scene,
            token,
            currency,
            transactionText,
            PaymentPassAuthCallback(token.orEmpty(), this, setDataResult, startSettingResult, result),
            supportFingerPayType
        )
    }
    
    /**
     * Uses the activity from the soft reference, not the parameter, when showing the fragment
     * dialog. If that activity is gone or is not a FragmentActivity, nothing is shown and no
     * callback is attached.
     */
    private fun showSceneFragment(
        activity: ComponentActivity,
        scene: String?,
        token: String?,
        currency: String?,
        transactionText: String?,
        callback: PaymentPassCallback,
        supportFingerPayType: Boolean?
    ) {
        val fragmentActivity = activityRef.get() as? FragmentActivity ?: return
        // Any scene other than these two known values shows nothing.
        if (scene == SceneType.QUICK_PAY_SCENE.value) {
            // Because create may return null, the stored field can end up null, and the next call
            // then tries to create the container again.
            val container =
                sceneContainer ?: PaySceneFragmentContainer.create(supportFingerPayType)
            sceneContainer = container
            if (container != null) {
                container.setCallback(callback)
                container.showFragment(activity)
                // The currency and transaction text are published to the view model only after the
                // container is shown and has its callback.
                viewModel?.getPaymentPassStatus()?.value =
                    PayScenePaymentViewContent(currency, transactionText)
            }
        } else if (scene == SceneType.QUICK_PAY_SET_SCENE.value) {
            // The fragment is reused across calls. It is shown before the callback is set and
            // before the view content is published.
            val fragment = paymentPassFragment ?: PaymentPassFragment()
            paymentPassFragment = fragment
            fragment.showDialogFragment(fragmentActivity)
            fragment.setCallback(callback)
            // getPaymentPassInfo yields a triple. Its third part goes first into
            // PaymentPassViewContent, followed by the token and then the first and second parts.
            val passInfo = viewModel?.getPaymentPassInfo(token.orEmpty())
            viewModel?.getViewContent()?.value =
                PaymentPassViewContent(
                    passInfo?.third,
                    token,
                    passInfo?.first,
                    passInfo?.second
                )
        }
    }
    
    /**
     * Moves the set-password steps forward by one from passInfo.state: CONFIRM_PAYMENT_PASS goes
     * to CONFIRM_PAYMENT_PASS_RESULT, CONFIRM_PAYMENT_PASS_RESULT goes to
     * CONFIRM_PAYMENT_PASS_END, and any other state, null included, goes back to INIT.
     */
    internal fun paymentPassSetView(
        passInfo: PassInfo?,
        token: String?,
        setDataResult: MutableLiveData<Resource<PaymentPassSetData>>?,
        startSettingResult: MutableLiveData<Resource<PassStartSettingResponse>>?
    ) {
        // 根据当前输入步骤决定下一步的设置状态
        val nextState = when (passInfo?.state) {
            PaymentPassSetStatus.CONFIRM_PAYMENT_PASS.state ->
                PaymentPassSetStatus.CONFIRM_PAYMENT_PASS_RESULT.state
            
            PaymentPassSetStatus.CONFIRM_PAYMENT_PASS_RESULT.state ->
                PaymentPassSetStatus.CONFIRM_PAYMENT_PASS_END.state
            
            else -> PaymentPassSetStatus.INIT.state
        }
        // Hands the view model the current and last input values plus an action that holds the
        // setData and startSetting stages of the running flow, so the outcome reaches that flow's
        // observers.
        viewModel?.handlePaymentPassState(
            nextState,
            passInfo?.value,
            token.orEmpty(),
            passInfo?.lastValue,
            PaymentPassSetViewAction(setDataResult, passInfo, startSettingResult)
        )
    }
    
    /**
     * Dismisses only a dialog that is showing, so it is harmless to call on every exit path. It
     * still forces the lazy dialog to be built, which throws if the activity reference has already
     * been cleared.
     */
    private fun hideLoadingDialog() {
        loadingDialog.apply {
            if (isShowing) {
                dismiss()
            }
        }
    }
    
    /**
     * Called only by the create flow. show() runs before showProgressWithTips().
     */
    private fun showLoadingDialog() {
        loadingDialog.apply {
            show()
            showProgressWithTips()
        }
    }
    
    companion object {
        /**
         * Tag for the tagged info logs of every flow. The lifecycle callbacks log without it.
         */
        private const val TAG = "PaymentPassObserver"
    }
}
