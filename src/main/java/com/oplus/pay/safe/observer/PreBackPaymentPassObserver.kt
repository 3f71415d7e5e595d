/*
 * Runs the payment-password flows for a host activity: creating, modifying, resetting and
 * authenticating a password, plus status and setting queries. Each public flow takes a LiveData of
 * a real-name ticket result, reacts to its status and, on success, asks the view model to start
 * setting; the response is then passed to view-model observers and callback objects, which finally
 * post to a MediatorLiveData returned to the caller. Updates for the separate password screen
 * travel as local broadcasts whose action names end in bizId. The activity is held softly, and the
 * view model and loading dialog are created lazily from it; the result launcher exists only after
 * onCreate has run.
 */
package com.oplus.pay.safe.observer

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.dialog2.PayDialogs
import ui.util.showProgressWithTips
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.config.ConfigHelper
import app.livedata.EmptyLiveData
import pay.model.PassInfo
import pay.model.PaymentPassSetData
import pay.realname.RealNameTicketResponse
import com.oplus.pay.safe.model.FingerPrintCode
import com.oplus.pay.safe.model.PassDataVerifyStatus
import com.oplus.pay.safe.model.PaymentPassSceneStatus
import com.oplus.pay.safe.model.PaymentPassSetStatus
import com.oplus.pay.safe.model.PaymentPassViewContent
import com.oplus.pay.safe.model.response.PassAndFingerStatusResponse
import com.oplus.pay.safe.model.response.PassStartSettingResponse
import com.oplus.pay.safe.model.response.PaymentPassActionType
import com.oplus.pay.safe.model.response.PaymentPassResultResponse
import com.oplus.pay.safe.model.response.SceneType
import com.oplus.pay.safe.provider.IPreBackPaymentPassHandler
import com.oplus.pay.safe.ui.PaymentPassCallback
import com.oplus.pay.safe.ui.PaymentPassCallbackMapper
import com.oplus.pay.safe.ui.PreBackPaymentPassActivity
import com.oplus.pay.safe.viewmodel.PreBackPaymentPassViewModel
import java.lang.ref.SoftReference
import kotlin.LazyThreadSafetyMode

/**
 * Holds the host activity through a SoftReference so this observer does not keep it alive. bizId
 * is appended to every broadcast action, so only receivers that use the same id get these updates.
 */
class PreBackPaymentPassObserver(
    private val activityRef: SoftReference<ComponentActivity>,
    private val bizId: String?,
) : IPreBackPaymentPassHandler() {

    /**
     * Resolved on first access and then cached, including a null result: if the activity was
     * already gone at that moment, every later call sees a null view model and quietly does
     * nothing. NONE thread safety means it is only read on one thread.
     */
    internal val _viewModel: PreBackPaymentPassViewModel? by lazy(LazyThreadSafetyMode.NONE) {
        activityRef.get()?.let { ViewModelProvider(it).get(PreBackPaymentPassViewModel::class.java) }
    }
    /**
     * Stays null until onCreate registers it, so a screen launched before onCreate gets a null
     * launcher.
     */
    private  var recommendLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Built once and reused for every show and hide. Touching it when the activity has already
     * been released throws IllegalStateException, so the first show or hide must happen while the
     * activity is alive.
     */
    private val _loadingDialog: AlertDialog by lazy(LazyThreadSafetyMode.NONE) {
        val activity = activityRef.get()
            ?: throw IllegalStateException("Activity reference is null")
        PayDialogs.showProgressDialog(activity).apply {
            setCanceledOnTouchOutside(false)
        }
    }

    /**
     * AndroidX only allows registerForActivityResult before the activity is STARTED, so the
     * launcher is registered here in onCreate and not when a flow starts.
     */
    override fun onCreate(owner: LifecycleOwner) {
        PayLogUtil.logInfo("DefaultLifecycleObserver.onCreate")
        recommendLauncher = activityRef.get()?.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onRecommendResult(it)
        }
    }

    /**
     * This and the other lifecycle callbacks below only log; they do not release the dialog, the
     * launcher or any observers.
     */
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


    override fun onStart(owner: LifecycleOwner) {
        PayLogUtil.logInfo("DefaultLifecycleObserver.onStart")
    }

    companion object {
        private const val TAG = "PreBackPaymentPassObserver"
    }

    /**
     * Safe to call more than once, because it dismisses only when the dialog is showing. It still
     * reads _loadingDialog, so it builds the dialog (or throws) if it was never created.
     */
    private fun hideLoadingDialog(){
        _loadingDialog.apply {
            if (isShowing){
                dismiss()
            }
        }
    }

    /**
     * Forwards every emission of the start-setting request to callback, including loading and
     * error states. The observer is bound to the activity's lifecycle. If the view model is null,
     * callback is never called.
     */
    private fun initStartPaymentPassAuthImpl(activity: ComponentActivity,
            scene: String?, ticket: String?, safeParam: String?,
            countryCode: String, callback: (Resource<PassStartSettingResponse>?) -> Unit
    ) {
        // The argument order is scene, safeParam, ticket, countryCode, which differs from
        // startPaymentPassAuthImpl. There, token goes in the first position.
        _viewModel?.requestStartSetting(scene, safeParam, ticket, countryCode)?.observe(activity) {
            callback(it)
        }
    }

    /**
     * Only logs when the recommend screen returns RESULT_OK; every other result code is ignored.
     */
    private fun onRecommendResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            PayLogUtil.logInfoWithTag(TAG, "recommendActivity call back")
        }
    }


    /**
     * 设置支付密码
     * **/
    internal fun paymentPassSetView(
        passInfo: PassInfo?,
        activityName: String,
        paymentPassSetDataResponseData: MutableLiveData<Resource<PaymentPassSetData>>,
        startSettingResponseData: MutableLiveData<Resource<PassStartSettingResponse>>
    ) {
        // Moves the set-password screen one step forward. For example, a passInfo in
        // CONFIRM_PAYMENT_PASS becomes CONFIRM_PAYMENT_PASS_RESULT, a passInfo in
        // CONFIRM_PAYMENT_PASS_RESULT becomes CONFIRM_PAYMENT_PASS_END, and any other state,
        // including a null passInfo, restarts at INIT.
        val state = passInfo?.state
        val paymentPassSetStatus = if (state == PaymentPassSetStatus.CONFIRM_PAYMENT_PASS.state) {
            PaymentPassSetStatus.CONFIRM_PAYMENT_PASS_RESULT.state
        } else if (state == PaymentPassSetStatus.CONFIRM_PAYMENT_PASS_RESULT.state) {
            PaymentPassSetStatus.CONFIRM_PAYMENT_PASS_END.state
        } else {
            PaymentPassSetStatus.INIT.state
        }

        // Passes the entered value and the previous value to the view model.
        // PaymentPassSetViewAction gets both LiveData holders so it can publish the outcome. The
        // trailing lambda receives each new view content and broadcasts it to the password screen.
        _viewModel?.updatePaymentPassState(
            paymentPassSetStatus, passInfo?.value, activityName, passInfo?.lastValue,
            callback = PaymentPassSetViewAction(
                paymentPassSetDataResponseData, passInfo, startSettingResponseData))
        {
            PayLogUtil.logInfoWithTag(TAG, "updatePaymentPassView called via Observer: ${it.state}")
            sendPassDataViewContent(it)
        }

    }

    /**
     * The action is the fixed prefix plus bizId. If bizId is null, Kotlin string concatenation
     * turns it into the text "null", and the receiver must use that same suffix.
     */
    internal fun sendPassDataViewContent(paymentPassViewContent: PaymentPassViewContent) {
        PayLogUtil.logDebugWithTag(TAG, "sendPassDataViewContent")
        val localBroadcastManager = LocalBroadcastManager.getInstance(AppContext.getAppContext())
        val intent = Intent()
        intent.action = "action_pay_pass_data_view_update." + bizId
        intent.putExtra("extra_pay_pass_data_view_update_content", paymentPassViewContent)
        localBroadcastManager.sendBroadcast(intent)
    }

    /**
     * Sends the remaining and total attempt counts together as one PassDataVerifyStatus extra. For
     * example, (2, 5) tells the screen that 2 of 5 attempts are left.
     */
    internal fun sendPassDataViewErrorTips(availableAttempts:Int,totalCount:Int){
        PayLogUtil.logDebugWithTag(TAG, "sendPassDataViewErrorTips")
        val localBroadcastManager = LocalBroadcastManager.getInstance(AppContext.getAppContext())
        val intent = Intent()
        intent.action = "action_pay_pass_data_view_error_tips." + bizId
        intent.putExtra("extra_pay_pass_availableattempts", PassDataVerifyStatus(availableAttempts,totalCount))
        localBroadcastManager.sendBroadcast(intent)
    }

    /**
     * Carries no extras; the action name alone, scoped by bizId, tells the screen to finish.
     */
    internal fun sendPassDataViewFinish(){
        PayLogUtil.logInfoWithTag(TAG, "sendPassDataViewFinish")

        val localBroadcastManager = LocalBroadcastManager.getInstance(AppContext.getAppContext())
        val intent = Intent()
        intent.action = "action_pay_pass_data_view_finish." + bizId
        localBroadcastManager.sendBroadcast(intent)
    }

    /**
     * Shows the dialog and then applies the progress tips, in that order. Like hideLoadingDialog,
     * it throws if the dialog is created after the activity has gone.
     */
    private fun showLoadingDialog() {
        _loadingDialog.apply {
            show()
            showProgressWithTips()
        }
    }

    /**
     * Uses the activity held by activityRef, not the activity argument, and returns at once if
     * that reference has been cleared.
     */
    private fun launchPreBackPaymentPass(
        activity: ComponentActivity,
        actionType: String,
        activityName: String,
        ticket: String?,
        title: String?,
        callback: PaymentPassCallback,
        supportFingerPay: Boolean?
    ) {
        val activityRet = activityRef.get() ?: return
        // Acts only for QUICK_PAY_SET_SCENE. For any other actionType nothing is launched and the
        // callback is never registered, so it never fires.
        if (actionType == SceneType.QUICK_PAY_SET_SCENE.value) {
            // The triple is read positionally: first is the password description, second is the
            // fingerprint description and third is the quick-payment description. A null view
            // model makes all three null.
            val paymentQuickDescTriple = _viewModel?.queryPaymentPassTypes(activityName)
            val quickPaymentDesc = paymentQuickDescTriple?.third
            val passPayDesc = paymentQuickDescTriple?.first
            val passFingerDesc = paymentQuickDescTriple?.second
            val viewContent = PaymentPassViewContent(
                quickPaymentDesc,
                activityName,
                passPayDesc, passFingerDesc)

            // The callback object cannot travel inside an Intent. It is stored in
            // PaymentPassCallbackMapper, and its id is passed to the screen as activityId so the
            // screen can find it again.
            val paymentPassCallbackId = PaymentPassCallbackMapper.register(callback)
            PreBackPaymentPassActivity.start(activityRet, actionType , activityName,
                bizId, activityId = paymentPassCallbackId, launcher = recommendLauncher)
            // LocalBroadcastManager does not keep broadcasts, so a receiver registered after the
            // send misses it. The 100 ms post gives the newly started screen time to register. If
            // the window or decor view is null, the content is never sent.
            activityRet.window?.decorView?.postDelayed({
                sendPassDataViewContent(viewContent)
            },100L)
        }

    }


    // 封装支付设置启动逻辑
    internal fun launchPaymentPassSet(
        activity: ComponentActivity,
        actionType: String,
        activityName: String,
        ticket: String?,
        title: String?,
        paymentPassSetDataResponseData: MutableLiveData<Resource<PaymentPassSetData>>,
        startSettingResponseData: MutableLiveData<Resource<PassStartSettingResponse>>,
        mediatorLiveData: MediatorLiveData<in Resource<Nothing>>,
        supportFingerPay: Boolean?
    ){

        // Bundles the LiveData holders and this observer into PaymentPassSetCallback, so whatever
        // the launched screen reports can be routed back into them.
        launchPreBackPaymentPass(activity, actionType, activityName, ticket, title,
            PaymentPassSetCallback(
                activityName,
                this,
                paymentPassSetDataResponseData,
                startSettingResponseData,
                mediatorLiveData,
            ),supportFingerPay)
    }


    // -------------------- 创建支付密码流程封装 --------------------
    private fun startCreatePaymentPassImpl(
        activity: ComponentActivity,
        token: String?,
        ticket: String?,
        appId: String?,
        realNameVerifyBizId: String?,
        entryScene: String?,
        randomId: String,
        countryCode: String,
        mediatorLiveData: MediatorLiveData<Resource<String>>
    ) {
        // With no view model, no request is made and mediatorLiveData never receives a value.
        _viewModel?.let { vm ->
            val observeLiveData = vm.startPaymentPassSetting(
                activity, token, entryScene, ticket, appId, realNameVerifyBizId,
                PaymentPassActionType.CREATE.value, countryCode
            )

            // Observed with the activity as lifecycle owner, so emissions stop once the activity
            // is destroyed.
            observeLiveData?.observe(activity) {
                when (it?.status) {
                    Status.SUCCESS -> {
                        hideLoadingDialog()
                        PayLogUtil.logInfoWithTag(TAG, "startCreatePaymentPass#SUCCESS")
                        // Stamps the caller's token and countryCode onto the response object, so
                        // the later set and finish steps that receive it carry them along.
                        it.data?.apply {
                            this.token = token
                            this.countryCode = countryCode
                        }
                        // New holders are created for each success. They start with a null value,
                        // so observers attached below first see that null, and only then the
                        // response set at the end of this branch.
                        val startSettingResponseData = MutableLiveData<Resource<PassStartSettingResponse>>(null)
                        val createPaymentPassResponseData = MutableLiveData<Resource<PaymentPassSetData>>(null)
                        // The finish observer watches createPaymentPassResponseData and reports
                        // into the same mediatorLiveData the caller holds. randomId is passed
                        // through for that step.
                        _viewModel?.finishCreatePaymentPassObserver(
                            activity, createPaymentPassResponseData, mediatorLiveData, randomId,
                            callback = CreatePaymentPassFinishAction(this))

                        // Attaches the data-value observer before startSettingResponseData is
                        // filled, so the response set next reaches an observer that is already in
                        // place.
                        startPaymentPassDataValueObserver(activity,
                            activityName = PaymentPassSceneStatus.SET_PASS_TYPE.value,
                            startSettingResponseData = startSettingResponseData,
                            changPayPassResponseData = createPaymentPassResponseData,
                            mediatorLiveData = mediatorLiveData)

                        startSettingResponseData.value = it
                    }
                    Status.ERROR -> {
                        hideLoadingDialog()
                        PayLogUtil.logInfoWithTag(TAG, "startCreatePaymentPass#ERROR")
                        // Both parts are built with string templates, so a null code or message
                        // arrives as the text "null".
                        mediatorLiveData.value = Resource.errorWithCode(
                            "${it.code}", "${it.message}"
                        )
                    }
                    // Loading states are forwarded with their code as a string. The dialog is
                    // hidden only when that code equals FingerPrintCode.ERROR_CAPTCHA_CANCEL; for
                    // other loading codes it stays visible.
                    Status.LOADING -> {
                        val result = Resource<String>(Status.LOADING, null,null).apply {
                            this.code = "${it.code}"
                        }
                        mediatorLiveData.value = result
                        val errorType = FingerPrintCode.ERROR_CAPTCHA_CANCEL
                        if(it.code == errorType.type.toString()){
                            hideLoadingDialog()
                        }


                    }
                    else -> {}
                }
            }
        }
    }

    // -------------------- 修改支付密码流程封装 --------------------
    private fun startModifyPaymentPassImpl(
        activity: ComponentActivity,
        token: String?,
        ticket: String?,
        appId: String?,
        realNameVerifyBizId: String?,
        entryScene: String?,
        authPwdTicket: String,
        randomId: String,
        countryCode: String,
        mediatorLiveData: MediatorLiveData<Resource<String>>
    ) {
        // Follows the same steps as the create flow but uses the UPDATE action type and never
        // touches the loading dialog. Loading emissions are dropped instead of being forwarded.
        _viewModel?.let { vm ->
            val observeLiveData = vm.startPaymentPassSetting(
                activity, token, entryScene, ticket, appId, realNameVerifyBizId,
                PaymentPassActionType.UPDATE.value, countryCode
            )
            observeLiveData?.observe(activity) {
                when (it?.status) {
                    Status.SUCCESS -> {
                        PayLogUtil.logInfoWithTag(TAG, "startModifyPaymentPass#SUCCESS")
                        it.data?.apply {
                            this.token = token
                            this.countryCode = countryCode
                        }
                        val startSettingResponseData = MutableLiveData<Resource<PassStartSettingResponse>>(null)
                        val modifyPaymentPassResponseData = MutableLiveData<Resource<PaymentPassSetData>>(null)
                        // authPwdTicket reaches the flow only here, through the modify finish
                        // observer.
                        _viewModel?.finishModifyPaymentPassObserver(activity, authPwdTicket,
                            modifyPaymentPassResponseData, mediatorLiveData, randomId,
                            callback = ModifyPaymentPassFinishAction(this))

                        startPaymentPassDataValueObserver(activity,
                            activityName = PaymentPassSceneStatus.MODIFY_PASS_TYPE.value,
                            startSettingResponseData = startSettingResponseData,
                            changPayPassResponseData = modifyPaymentPassResponseData,
                            mediatorLiveData = mediatorLiveData)

                        startSettingResponseData.value = it
                    }
                    Status.ERROR -> {
                        PayLogUtil.logInfoWithTag(TAG, "startModifyPaymentPass#ERROR")
                        mediatorLiveData.value = Resource.errorWithCode("${it.code}", "${it.message}")
                    }
                    else -> {}
                }
            }
        }
    }

    // 认证支付密码：未传入 startSettingFun 时直接请求开始设置
    private fun startPaymentPassAuthImpl(
        activity: ComponentActivity,
        token: String?,
        ticket: String?,
        safeParam: String?,
        randomId: String,
        scene: String,
        countryCode: String,
        authPaymentPassResult: MediatorLiveData<Resource<PaymentPassResultResponse>>,
        currency: String?,
        transactionText: String?,
        supportFingerPay: Boolean?,
        startSettingFun: (() -> LiveData<Resource<PassStartSettingResponse>>?)? = null,
        callback: ((Resource<PassStartSettingResponse>?) -> Unit)? = null
    ) {
        // A supplied startSettingFun takes precedence. Only when it is absent, or returns null, is
        // a fresh request made with token, safeParam, ticket and countryCode. If both yield null,
        // nothing is observed and authPaymentPassResult gets no value from here.
        val startSettingLiveData = startSettingFun?.invoke()
            ?: _viewModel?.requestStartSetting(token, safeParam, ticket, countryCode)
        // StartPaymentPassAuthCallback receives all of the flow's context, so it can carry the
        // authentication forward and write the outcome into authPaymentPassResult.
        startSettingLiveData?.observe(activity,
            StartPaymentPassAuthCallback(callback, this, activity, authPaymentPassResult, safeParam, randomId,
                scene, currency, transactionText, supportFingerPay, token, countryCode))
    }

    /**
     * startSettingResponseData 为空时不做观察
     * */
    internal fun <T> startPaymentPassDataValueObserver(
        activity: ComponentActivity,
        actionType: String =SceneType.QUICK_PAY_SET_SCENE.value,
        activityName: String,
        startSettingResponseData: MutableLiveData<Resource<PassStartSettingResponse>>? = null,
        changPayPassResponseData:MutableLiveData<Resource<PaymentPassSetData>>,
        mediatorLiveData: MediatorLiveData<Resource<T>>,
        imei: String? =null,
        ticket: String? = null,
        supportFingerPay: Boolean? = null
        ){

        // A null startSettingResponseData means nothing is observed at all, and
        // changPayPassResponseData is never wired up. The generic T lets the create, modify and
        // reset flows pass their own MediatorLiveData types.
        startSettingResponseData?.observe(activity,
            PaymentPassDataValueCallback( mediatorLiveData, this,activity, actionType,activityName,
                imei,ticket,changPayPassResponseData,startSettingResponseData,supportFingerPay))
    }

    // -------------------- 重置支付密码流程封装 --------------------
    internal fun startRestPaymentImpl(
        activity: ComponentActivity,
        token: String?,
        ticket: String?,
        appId: String?,
        realNameVerifyBizId: String?,
        entryScene: String?,
        randomId: String,
        countryCode: String,
        mediatorLiveData: MediatorLiveData<Resource<String>>
    ) {
        // Same steps as the create flow, with the RESET action type and
        // PaymentResetFinishCallback. It does not use the loading dialog.
        _viewModel?.let { vm ->
            val observeLiveData = vm.startPaymentPassSetting(
                activity, token, entryScene, ticket, appId, realNameVerifyBizId,
                PaymentPassActionType.RESET.value, countryCode
            )
            observeLiveData?.observe(activity) {
                when (it?.status) {
                    Status.SUCCESS -> {
                        PayLogUtil.logInfoWithTag(TAG, "startResetPaymentPass#SUCCESS")
                        it.data?.apply {
                            this.token = token
                            this.countryCode = countryCode
                        }
                        val startSettingResponseData = MutableLiveData<Resource<PassStartSettingResponse>>(null)
                        val resetPaymentPassResponseData = MutableLiveData<Resource<PaymentPassSetData>>(null)
                        _viewModel?.finishResetPaymentPassObserver(
                            activity, resetPaymentPassResponseData, mediatorLiveData, randomId,
                            callback = PaymentResetFinishCallback(this)
                        )

                        startPaymentPassDataValueObserver(activity,
                            activityName = PaymentPassSceneStatus.RESET_PASS_TYPE.value,
                            startSettingResponseData = startSettingResponseData,
                            changPayPassResponseData = resetPaymentPassResponseData,
                            mediatorLiveData = mediatorLiveData)
                        startSettingResponseData.value = it
                    }
                    Status.ERROR -> {
                        PayLogUtil.logInfoWithTag(TAG, "startResetPaymentPass#ERROR")
                        mediatorLiveData.value = Resource.errorWithCode("${it.code}", "${it.message}")
                    }
                    // Unlike the create flow, the code is copied over without conversion to a
                    // string, and the dialog is not touched.
                    Status.LOADING -> {
                        val loadingResult: Resource<String> = Resource.loading(null)
                        loadingResult.code = it.code
                        mediatorLiveData.value = loadingResult
                    }
                    else -> {}
                }
            }
        }
    }


    override fun startPaymentSetting(
        activity: ComponentActivity,
        result: String?,
        activityName: String?,
        countryCode: String,
        callback: ((Resource<PassStartSettingResponse>?) -> Unit)?
    ){
        // Parameters are remapped: result is passed as the scene, activityName as safeParam, and
        // the ticket is always null. StartAuthDataCallback wraps the caller's callback.
        initStartPaymentPassAuthImpl(activity, result, null, activityName , countryCode, StartAuthDataCallback(callback, this))
    }
    //处理结果
    override fun handleSettingResult(result: Resource<PassStartSettingResponse>?){
        // The first non-null result is kept and later results are ignored until clearPaymentPass
        // sets the value back to null. A null result never overwrites anything.
        if(_viewModel?.startSettingResult?.value != null){
            return
        }
        result?.apply {
            _viewModel?.startSettingResult?.value = this
        }
    }

    /**
     * startPaymentPassAuth 支付密码认证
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
        supportFingerPay: Boolean?
    ): LiveData<Resource<PaymentPassResultResponse>> {
        // 1. 记录日志
        PayLogUtil.logInfoWithTag(TAG, "startPaymentPassAuth")
        // 2. 创建结果 LiveData
        val success = MediatorLiveData<Resource<PaymentPassResultResponse>>()

        // 3. 处理实名认证结果
        success.addSource(realNameTicketFun()) {
            // The ticket LiveData is added as a source. MediatorLiveData only runs this block
            // while the returned LiveData has an active observer, so the caller must observe it.
            when (it?.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag(TAG, "startPaymentPassAuth#realNameTicketFun#SUCCESS")

                    // 提取 ticket
                    val ticket = it.data?.ticket
                    // TextUtils.isEmpty treats both null and "" as missing, so either falls
                    // through to the else branch.
                    if (!TextUtils.isEmpty(ticket)) {

                        // ticket 有效，继续认证
                        startPaymentPassAuthImpl(
                            activity, token, ticket, safeParam, randomId, scene, countryCode,
                            success, currency, transactionText, supportFingerPay )
                    } else {

                        PayLogUtil.logInfoWithTag(TAG, "startPaymentPassAuth#realNameTicketFun#SUCCESS ticket is null")
                        // This code is read from the response data, not from the Resource. Only
                        // this exact code lets authentication go on without a ticket, using the
                        // stored start-setting result through PassStartSettingResultSupplier and
                        // PassStartSettingResultCallback.
                        if(it.data?.code == "error_code_safe_center_not_need_verify_real_name"){
                            PayLogUtil.logInfoWithTag(TAG, "no realNameTicketFun " )
                            startPaymentPassAuthImpl(
                                activity, token, null, safeParam, randomId, scene, countryCode,
                                success, currency, transactionText, supportFingerPay,
                                PassStartSettingResultSupplier(this),PassStartSettingResultCallback(this))
                        }else{
                            // Any other missing-ticket case ends the flow with an error that uses
                            // the Resource's own code and message.
                            success.value = Resource.errorWithCode("${it.code}", "${it.message}")
                        }


                    }
                }
                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag(TAG, "startPaymentPassAuth#realNameTicketFun#ERROR")
                    success.value = Resource.errorWithCode("${it.code}", "${it.message}")
                }
                else -> { }// 处理其他状态
            }
        }
        // Returned at once; values arrive later as the ticket source emits.
        return success
    }

    //清除状态信息
    override fun clearPaymentPass() {
        // Clears the cached start-setting result, so the next handleSettingResult call is accepted
        // again.
        _viewModel?.startSettingResult?.value =null
    }


    override fun isPaymentPassSet(activityName: String?):Boolean?{
        // Returns null, not false, when the view model is unavailable.
        return _viewModel?.checkPaymentPassEnabled(activityName)
    }

    /**
     * 检查支付密码/指纹 申请状态
     */
    override fun queryPassStatus(safeParam: String?, countryCode:String) :LiveData<Resource<PassAndFingerStatusResponse>>{
        // Without a view model, an empty LiveData is returned so callers can still observe
        // something.
        return _viewModel?.requestPassAndFingerStatus(safeParam,countryCode) ?: EmptyLiveData.empty(null)
    }

    /**
     * 重置密码
     */
    override fun startResetPaymentPass(
        activity: ComponentActivity, imei: String?, scene: String, result: String?, randomId: String,
        countryCode: String, realNameTicketFun: (() -> MutableLiveData<Resource<RealNameTicketResponse>>)?)
    : LiveData<Resource<String>> {

        PayLogUtil.logInfoWithTag(TAG, "startResetPaymentPass")
        // When realNameTicketFun is null, an empty LiveData is used as the source, and
        // ResetPaymentPassCallback handles whatever it emits.
        val mediatorLiveData = MediatorLiveData<Resource<String>>()
        val responseData: LiveData<Resource<RealNameTicketResponse>> =
            realNameTicketFun?.invoke() ?: EmptyLiveData.empty(null)

        // ResetPaymentPassCallback gets the caller's imei, result and randomId so it can go on to
        // startRestPaymentImpl with them and post into mediatorLiveData.
        mediatorLiveData.addSource(responseData,
            ResetPaymentPassCallback(mediatorLiveData, this,activity, imei,result,randomId, countryCode)
        )
        return mediatorLiveData
    }


    /**
     * 创建支付密码：开通支付密码
     */
    override fun startPassVerify(
        activity:ComponentActivity, token: String?, entryScene: String?, countryCode: String, randomId: String,
        realNameTicketFun: () -> LiveData<Resource<RealNameTicketResponse>>): LiveData<Resource<String>>{

        // The log tag says CreatePaymentPass because this method runs the create flow.
        PayLogUtil.logInfoWithTag(TAG, "startCreatePaymentPass")
        val mediatorLiveData = MediatorLiveData<Resource<String>>()
        val responseData: LiveData<Resource<RealNameTicketResponse>> =
            realNameTicketFun()

        // 添加数据源
        mediatorLiveData.addSource(responseData) {
            when (it?.status) {
                Status.SUCCESS -> {
                    // 显示加载对话框
                    showLoadingDialog()

                    PayLogUtil.logInfoWithTag(TAG, "startCreatePaymentPass#realNameTicketFun#SUCCESS")
                    // 获取票据
                    val ticket = it.data?.ticket
                    // The dialog is already showing at this point, so every branch below that
                    // stops the flow hides it.
                    if (!TextUtils.isEmpty(ticket)) {
                        // 获取 RISK_ACCOUNT_AUTH 业务信息
                        val businessInfo = ConfigHelper.getRiskAccountAuthInfo()
                        // Reports an error when either the risk-account config or the view model
                        // is missing. When only the view model is missing, the create call below
                        // still runs, but it does nothing.
                        if (businessInfo == null || _viewModel == null) {
                            hideLoadingDialog()
                            mediatorLiveData.value = Resource.errorWithCode("${it.code}", "${it.message}")
                        }
                        businessInfo?.let { bizInfo ->
                            // 开始创建支付密码流程
                            startCreatePaymentPassImpl(activity, token, ticket, bizInfo.appId,
                                bizInfo.realNameVerifyBizId, entryScene, randomId, countryCode, mediatorLiveData
                            )
                        }

                    } else {
                        // 票据为空，直接结束流程
                        hideLoadingDialog()
                        PayLogUtil.logInfoWithTag(TAG, "startCreatePaymentPass#realNameTicketFun#SUCCESS ticket is null")
                        // An empty ticket ends the create flow; no no-verify code is checked here.
                        mediatorLiveData.value = Resource.errorWithCode("${it.code}", "${it.message}")
                    }
                }

                // On an ERROR status the dialog was never shown, so it is not hidden here.
                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag(TAG, "startCreatePaymentPass#realNameTicketFun#ERROR")
                    mediatorLiveData.value = Resource.errorWithCode("${it.code}", "${it.message}")
                }
                else -> {

                }
            }
        }



        return mediatorLiveData
    }

    /**
     * 修改支付密码
     */
    override fun startPassSetup(
        activity: ComponentActivity, token: String?, authPwdTicket: String, entryScene: String?, randomId: String,
        countryCode: String, realNameTicketFun: () -> MutableLiveData<Resource<RealNameTicketResponse>>
    ): LiveData<Resource<String>> {

        // The log tag says ModifyPaymentPass because this method runs the modify flow. Unlike the
        // create flow, it shows no loading dialog.
        PayLogUtil.logInfoWithTag(TAG, "startModifyPaymentPass")
        val mediatorLiveData = MediatorLiveData<Resource<String>>()
        val responseData: LiveData<Resource<RealNameTicketResponse>> = realNameTicketFun()
        mediatorLiveData.addSource(responseData) {
            when (it?.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag(TAG, "startModifyPaymentPass#realNameTicketFun#SUCCESS")
                    // 获取票据
                    val ticket = it.data?.ticket
                    if (!TextUtils.isEmpty(ticket)) {
                        // 获取 RISK_ACCOUNT_AUTH 业务信息
                        val businessInfo = ConfigHelper.getRiskAccountAuthInfo()
                        // Without RISK_ACCOUNT_AUTH config, an error is posted instead of starting
                        // the modify request.
                        businessInfo?.let { bizInfo ->
                            // 开始修改支付密码流程
                            startModifyPaymentPassImpl(activity, token, ticket, bizInfo.appId,
                                bizInfo.realNameVerifyBizId, entryScene, authPwdTicket, randomId, countryCode,
                                mediatorLiveData
                            )
                        } ?: run {
                            mediatorLiveData.value = Resource.errorWithCode("${it.code}", "${it.message}")
                        }
                    } else {

                        //ticket 为null
                        PayLogUtil.logInfoWithTag(TAG, "startModifyPaymentPass#realNameTicketFun#SUCCESS ticket is null")
                        //结果为 SAFE_CENTER_NOT_NEED_VERIFY_REAL_NAME 时直接信任设备
                        if(it.data?.code == "error_code_safe_center_not_need_verify_real_name"){
                            PayLogUtil.logInfoWithTag(TAG, "trust device no verify" )
                            startModifyPaymentPassImpl(activity, token, null, null, null,
                                entryScene, authPwdTicket, randomId, countryCode, mediatorLiveData
                            )
                        }else{
                            mediatorLiveData.value = Resource.errorWithCode("${it.code}", "${it.message}")
                        }
                    }
                }
                // Errors from the ticket source are passed on with their code and message as
                // strings.
                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag(TAG, "startModifyPaymentPass#realNameTicketFun#ERROR")
                    mediatorLiveData.value = Resource.errorWithCode("${it.code}", "${it.message}")
                }
                else -> { }
            }
        }

        return mediatorLiveData
    }

    /**
     *  hasPaymentPass 查询支付密码状态的方法
     */
    override fun hasPaymentPass(activityName: String?) : Boolean? {
        // Returns null when the view model is unavailable.
        return _viewModel?.queryPaymentPassState(activityName)
    }

}
