/*
 * Drives the payment-password screens. A synchronous state machine in updatePaymentPassState turns
 * a state string plus the entered values into PaymentPassViewContent, which it hands to a caller
 * callback, and thin wrappers forward start, query and trace calls to a lazily built
 * PaymentPassUseCase. Each of the four finish*Observer methods wires a two-stage asynchronous
 * chain: a forever observer on the caller's PaymentPassSetData LiveData starts a first use-case
 * request, and the string that request emits feeds a create, modify, reset or auth request
 * observed on the caller's LifecycleOwner. Results go into a MediatorLiveData the caller supplies,
 * and outcomes that end a chain remove the forever observer. Because the finish*Observer methods
 * use observeForever, they must be called on the main thread.
 */
package com.oplus.pay.safe.viewmodel

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.oplus.pay.R
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.safe.SafeCodeChecker
import com.oplus.pay.safe.model.PassDataVerifyStatus
import com.oplus.pay.safe.model.PaymentPassSetStatus
import com.oplus.pay.safe.model.PaymentPassViewContent
import com.oplus.pay.safe.model.response.PassAndFingerStatusResponse
import com.oplus.pay.safe.model.response.PassResultResponse
import com.oplus.pay.safe.model.response.PassStartSettingResponse
import com.oplus.pay.safe.model.response.PaymentPassResetResponse
import com.oplus.pay.safe.model.response.PaymentPassResultResponse
import com.oplus.pay.safe.model.response.PaymentPassUpdateResponse
import com.oplus.pay.safe.model.response.SceneType
import com.oplus.pay.safe.usecase.PaymentPassUseCase
import com.oplus.pay.safe.usecase.SafeTraceReporter
import pay.model.PaymentPassSetData
import pay.model.SingleLiveEvent

class PreBackPaymentPassViewModel : ViewModel() {

    /**
     * Nullable holder that starts at null; updatePaymentPassState reports content through its
     * callback rather than through this field.
     */
    val paymentPassViewContent = MutableLiveData<PaymentPassViewContent?>(null)

    val passDataVerifyStatus = SingleLiveEvent<PassDataVerifyStatus?>(null)

    //验证结果
    val verifyResult = SingleLiveEvent<Boolean?>(null)

    init {
        // 未被引用的 LiveData 实例
        MutableLiveData<Any?>(null)
    }

    /**
     * Starts at null; requestStartSetting and startPaymentPassSetting return their own LiveData
     * and do not write here.
     */
    val startSettingResult: MutableLiveData<Resource<PassStartSettingResponse>?> =
        MutableLiveData(null)

    /**
     * Built on first access; Kotlin's default lazy is synchronized, so concurrent first calls
     * still create a single instance.
     */
    private val paymentPassUseCase: PaymentPassUseCase by lazy {
        PaymentPassUseCase()
    }

    /**
     * 根据当前状态更新支付密码界面
     *
     * @param state 当前状态
     * @param encryptedPass 输入的密码
     * @param paymentPassType 支付密码类型
     * @param confirmPass 二次确认密码
     */
    fun updatePaymentPassState(
        state: String,
        encryptedPass: String?,
        paymentPassType: String,
        confirmPass: String? = null,
        callback: (() -> Unit)? = null,
        updatePaymentPassView: (content: PaymentPassViewContent) -> Unit
    ) {
        // Dispatches on the state string and may call itself to chain steps, so one call can emit
        // several view updates in order. The callback runs only in CONFIRM_PAYMENT_PASS_END, and
        // the recursive calls do not forward it. A state that matches no branch does nothing.
        when (state) {
            // START and INIT share one path: show the set-password title and verification hint,
            // then fall straight into parameter checking with the same entry. Example: START with
            // an entry "a" that passes the check emits the START view, then the
            // CONFIRM_PAYMENT_PASS view with lastValue "a".
            PaymentPassSetStatus.START.state, PaymentPassSetStatus.INIT.state -> {
                updatePaymentPassView(
                    PaymentPassViewContent(
                        state,
                        paymentPassType,
                        AppRuntime.getAppContext()
                            .getString(R.string.opay_safe_set_quick_pay_pass),
                        AppRuntime.getAppContext()
                            .getString(R.string.opay_safe_set_payment_pass_for_verification)
                    )
                )
                // 继续校验密码
                updatePaymentPassState(
                    PaymentPassSetStatus.CHECK_PAYMENT_PASS_PARAMS.state,
                    encryptedPass,
                    paymentPassType,
                    updatePaymentPassView = updatePaymentPassView
                )
            }

            PaymentPassSetStatus.CHECK_PAYMENT_PASS_PARAMS.state -> { //校验密码
                // A null entry is checked as an empty string; whether an entry passes is decided
                // entirely by PaymentPassUseCase.isValidPassword.
                val checkResult = checkPaymentPass(encryptedPass ?: "")

                val title = AppRuntime.getAppContext()
                    .getString(R.string.opay_safe_set_quick_pay_pass)
                val tips = AppRuntime.getAppContext()
                    .getString(R.string.opay_safe_set_payment_pass_for_verification)
                // On failure the view stays in CHECK_PAYMENT_PASS_PARAMS with the same title and
                // hint plus the format tip. On success the entry is passed as both encryptedPass
                // and confirmPass to CONFIRM_PAYMENT_PASS, which reads only encryptedPass.
                if (!checkResult) {
                    updatePaymentPassView(
                        PaymentPassViewContent(
                            state,
                            paymentPassType, title, tips,
                            AppRuntime.getAppContext()
                                .getString(R.string.opay_safe_set_quick_pay_pass_tip),
                        )
                    )
                    return // 校验未通过,不再往下走
                }
                // 进入二次确认
                updatePaymentPassState(
                    PaymentPassSetStatus.CONFIRM_PAYMENT_PASS.state,
                    encryptedPass,
                    paymentPassType,
                    encryptedPass,
                    updatePaymentPassView = updatePaymentPassView
                )

            }

            // Only shows the confirm screen; no comparison happens here. The page report fires
            // each time this state is entered, including every retry that passes the check.
            PaymentPassSetStatus.CONFIRM_PAYMENT_PASS.state -> { //显示二次确认密码
                val title = AppRuntime.getAppContext()
                    .getString(R.string.opay_safe_confirm_set_quick_pay_pass)
                val tips = AppRuntime.getAppContext()
                    .getString(R.string.opay_safe_confirm_input_quick_pay_pass)
                SafeTraceReporter.reportPaytypePasswordPage("2")
                // confirmBtn = false keeps the second input open. confirmPassword holds the
                // first entry for the later comparison.
                updatePaymentPassView(
                    PaymentPassViewContent(
                        state, paymentPassType, title, tips,
                        confirmBtn = false,
                        lastValue = encryptedPass
                    )
                )
            }

            // Compares the first entry with the second. The caller must supply both values
            // directly, because the recursive chain above never reaches this state.
            PaymentPassSetStatus.CONFIRM_PAYMENT_PASS_RESULT.state -> { //二次输入密码结果

                // A missing or empty entry ends the step with no view update, so the screen keeps
                // whatever it last showed.
                if (encryptedPass.isNullOrEmpty() || confirmPass.isNullOrEmpty()) {
                    return
                }

                // A mismatch restarts from START with the mismatch error and keeps the second
                // entry as lastValue. Example: "a" against "b" gives a START view with lastValue
                // "b".
                if (encryptedPass != confirmPass) {
                    updatePaymentPassView(
                        PaymentPassViewContent(
                            PaymentPassSetStatus.START.state, paymentPassType,
                            AppRuntime.getAppContext()
                                .getString(R.string.opay_safe_set_quick_pay_pass),
                            AppRuntime.getAppContext()
                                .getString(R.string.opay_safe_set_payment_pass_for_verification),
                            AppRuntime.getAppContext()
                                .getString(R.string.opay_safe_confirm_input_not_same_pass),
                            lastValue = confirmPass
                        )
                    )
                    return
                }

                // Matching entries keep the current state and reuse the confirm title and hint.
                val title = AppRuntime.getAppContext()
                    .getString(R.string.opay_safe_confirm_set_quick_pay_pass)
                val tips = AppRuntime.getAppContext()
                    .getString(R.string.opay_safe_confirm_input_quick_pay_pass)
                // confirmBtn = true only marks that both entries match. Finishing happens in
                // CONFIRM_PAYMENT_PASS_END.
                updatePaymentPassView(
                    PaymentPassViewContent(
                        state, paymentPassType, title, tips,
                        confirmBtn = true,
                        lastValue = confirmPass
                    )
                )
            }

            // Final gate before the callback: re-runs the format check on the first entry and
            // requires both entries to be present and equal.
            PaymentPassSetStatus.CONFIRM_PAYMENT_PASS_END.state -> { //确认设置结束
                val checkResult = checkPaymentPass(encryptedPass ?: "")
                // Every failure produces the same START view with the mismatch error text,
                // including a failed format check when the two entries are equal.
                if (encryptedPass.isNullOrEmpty() ||
                    confirmPass.isNullOrEmpty() ||
                    (encryptedPass != confirmPass && !encryptedPass.isNullOrEmpty()) ||
                    !checkResult
                ) {
                    updatePaymentPassView.invoke(
                        PaymentPassViewContent(
                            PaymentPassSetStatus.START.state, paymentPassType,
                            AppRuntime.getAppContext()
                                .getString(R.string.opay_safe_set_quick_pay_pass),
                            AppRuntime.getAppContext()
                                .getString(R.string.opay_safe_set_payment_pass_for_verification),
                            AppRuntime.getAppContext()
                                .getString(R.string.opay_safe_confirm_input_not_same_pass),
                            lastValue = confirmPass
                        )
                    )
                    return
                }
                // Reached only when every check passed; a null callback means nothing further
                // happens.
                callback?.invoke()
            }
        }
    }

    /**
     * Returns the use case's LiveData unchanged for the caller to observe; startSettingResult is
     * not touched.
     */
    fun requestStartSetting(
        token: String?,
        permitScene: String?,
        purpose: String?,
        countryCode: String
    ): LiveData<Resource<PassStartSettingResponse>> {
        return paymentPassUseCase.startPaymentPassAuth(token, permitScene, purpose, countryCode)
    }

    /**
     * Like requestStartSetting, but passes the Activity and payment details through to
     * startSettingPaymentPass. The Activity is only forwarded, not stored.
     */
    fun startPaymentPassSetting(
        activity: Activity,
        permitScene: String?,
        purpose: String?,
        residueAmount: String?,
        pTicket: String?,
        userToken: String?,
        action: String,
        countryCode: String
    ): LiveData<Resource<PassStartSettingResponse>> {
        return paymentPassUseCase.startSettingPaymentPass(
            activity, permitScene, purpose,
            residueAmount, pTicket, userToken, action, countryCode
        )
    }

    /**
     * Returns whatever isPassLockedCode reports for the scene; a null scene is passed through as
     * is.
     */
    fun checkPaymentPassEnabled(permitScene: String?): Boolean {
        return paymentPassUseCase.isPassLockedCode(permitScene)
    }

    fun queryPaymentPassTypes(
        paymentType: String
    ): Triple<String?, String?, String?> {
        // The three strings come straight from getSceneTexts for the given payment type, and any
        // of them may be null.
        return paymentPassUseCase.getSceneTexts(paymentType)
    }

    /**
     * 获取支付密码与指纹的状态信息
     */
    fun requestPassAndFingerStatus(
        deviceId: String?,
        countryCode: String
    ): LiveData<Resource<PassAndFingerStatusResponse>> {
        // The LiveData comes from queryPassAndFingerStatus; this ViewModel does not cache it.
        return paymentPassUseCase.queryPassAndFingerStatus(deviceId, countryCode)
    }

    private fun requestPaymentPassInfo(
        permitScene: String,
        token: String,
        purpose: String
    ): LiveData<String> {
        // Used only as the first request in the create, modify and reset chains; the string it
        // emits becomes the randomId of the follow-up request.
        return paymentPassUseCase.encryptPassInfo(permitScene, token, purpose)
    }

    private fun requestPaymentPassToken(
        permitScene: String,
        residualAmount: String,
        purpose: String,
        countryCode: String
    ): LiveData<String> {
        // Used only by finishAuthPaymentPassObserver; the string it emits becomes the randomId of
        // the auth request. countryCode is forwarded in second place, ahead of residualAmount and
        // purpose.
        return paymentPassUseCase.signChallenge(
            permitScene, countryCode, residualAmount, purpose
        )
    }

    private fun requestCreatePaymentPass(
        token: String,
        randomId: String,
        pTicket: String,
        countryCode: String
    ): LiveData<Resource<PassResultResponse>> {
        // Feeds finishCreatePaymentPassAction; the parameters are forwarded in the same order.
        return paymentPassUseCase.checkPassResult(token, randomId, pTicket, countryCode)
    }

    private fun requestUpdatePaymentPass(
        token: String,
        randomId: String,
        pTicket: String,
        authPwdTicket: String,
        countryCode: String
    ): LiveData<Resource<PaymentPassUpdateResponse>> {
        // Feeds finishModifyPaymentPassAction; authPwdTicket comes from the caller of
        // finishModifyPaymentPassObserver.
        return paymentPassUseCase.updatePaymentPass(
            token, randomId, pTicket, authPwdTicket, countryCode
        )
    }

    private fun requestResetPaymentPass(
        token: String,
        randomId: String,
        pTicket: String,
        countryCode: String
    ): LiveData<Resource<PaymentPassResetResponse>> {
        // Feeds finishResetPaymentPassAction; the parameters are forwarded in the same order.
        return paymentPassUseCase.resetPaymentPass(
            token, randomId, pTicket, countryCode
        )
    }

    private fun requestAuthPaymentPass(
        token: String,
        randomId: String,
        pTicket: String,
        safeParam: String,
        countryCode: String
    ): LiveData<Resource<PaymentPassResultResponse>> {
        // submitPaymentPassResult receives safeParam second and randomId last. Keep this mapping
        // in step if either signature changes.
        return paymentPassUseCase.submitPaymentPassResult(
            token, safeParam, pTicket, randomId, countryCode
        )
    }

    fun clearPaymentPassScene(scene: String) {
        // Forwards the scene to traceScene; the return only passes on its Unit result.
        return paymentPassUseCase.traceScene(scene)
    }

    fun clearPaymentPassCache() {
        // Only reports the finish event to SafeTraceReporter; no state held by this ViewModel is
        // changed.
        SafeTraceReporter.reportPaytypePasswordFinish()
    }

    // 记录支付密码校验是否通过
    private fun saveResultFlag(paymentPassResult: String) {
        // finishAuthPaymentPassAction calls this with "true" or "false" after a request that
        // returned SUCCESS.
        SafeTraceReporter.reportPaymentPasswordAuthResult(paymentPassResult)
    }

    fun confirmPaymentPass(confirm: String) {
        // Forwards the caller's value to the cancel-dialog report; nothing in this ViewModel
        // changes.
        SafeTraceReporter.reportPasswordPageCancelDialog(confirm)
    }

    /**
     * 校验密码
     *
     * @param encryptedPass
     */
    private fun checkPaymentPass(encryptedPass: String): Boolean {
        // Shared by the CHECK_PAYMENT_PASS_PARAMS and CONFIRM_PAYMENT_PASS_END steps of
        // updatePaymentPassState.
        return paymentPassUseCase.isValidPassword(encryptedPass)
    }

    fun queryPaymentPassState(permitScene: String?): Boolean? {
        // Result of isSwitchFingerPayError for the scene; a null result is returned as is.
        return paymentPassUseCase.isSwitchFingerPayError(permitScene)
    }

    /**
     * Sends the create request using fields of passInfo, with missing fields sent as empty
     * strings, and maps its result into createPaymentPassResult.
     */
    private fun finishCreatePaymentPassAction(
        passInfo: Resource<PaymentPassSetData>,
        randomId: String,
        owner: LifecycleOwner,
        createPaymentPassResult: MediatorLiveData<Resource<String>>,
        callback: (() -> Unit)?,
        showErrorTipsFunc: ((Int, Int) -> Unit)?,
        removeObserversFunc: (() -> Unit)?
    ) {
        // Null results and statuses other than SUCCESS or ERROR are ignored, so only those two
        // statuses end the chain.
        val onObserve = Observer<Resource<PassResultResponse>?> { result ->
            if (result != null) {
                when (result.status) {
                    Status.SUCCESS -> {
                        // The success value carries the pTicket from passInfo, not from the server
                        // response; a missing pTicket yields an empty string.
                        createPaymentPassResult.value = Resource.success(passInfo.data?.pTicket ?: "")
                        // The callback runs after the result has been posted and before the
                        // observers are removed.
                        callback?.invoke()
                        removeObserversFunc?.invoke()
                    }

                    Status.ERROR -> {
                        // A null code or message becomes the text "null" through toString.
                        createPaymentPassResult.value = Resource.errorWithCode(
                            code = result.code.toString(),
                            msg = result.message.toString()
                        )
                        // On error the callback is skipped, but the forever observer is still
                        // removed, so a later passInfo emission does not retry.
                        removeObserversFunc?.invoke()
                    }
                    else -> {}
                }
            }
        }
        // This observer is tied to owner and stays until owner is destroyed. removeObserversFunc
        // detaches only the forever observer on the source data.
        requestCreatePaymentPass(
            token = passInfo.data?.token ?: "",
            randomId = randomId,
            pTicket = passInfo.data?.pTicket ?: "",
            countryCode = passInfo.data?.countryCode ?: ""
        ).observe(owner, onObserve)
    }

    /**
     * Same shape as the create action, but it also sends authPwdTicket.
     */
    private fun finishModifyPaymentPassAction(
        passInfo: Resource<PaymentPassSetData>,
        randomId: String,
        authPwdTicket: String,
        owner: LifecycleOwner,
        modifyPaymentPassResult: MediatorLiveData<Resource<String>>,
        callback: (() -> Unit)?,
        removeObserversFunc: (() -> Unit)?
    ) {
        val onObserve = Observer<Resource<PaymentPassUpdateResponse>?> { result ->
            if (result != null) {
                when (result.status) {
                    Status.SUCCESS -> {
                        // The success value is the response code as text, whereas the create
                        // action posts the pTicket.
                        modifyPaymentPassResult.value = Resource.success(result.code.toString())
                        callback?.invoke()
                        removeObserversFunc?.invoke()
                    }

                    Status.ERROR -> {
                        modifyPaymentPassResult.value = Resource.errorWithCode(
                            code = result.code.toString(),
                            msg = result.message.toString()
                        )
                        removeObserversFunc?.invoke()
                    }
                    else -> {}
                }
            }
        }


        requestUpdatePaymentPass(
            token = passInfo.data?.token ?: "",
            randomId = randomId,
            pTicket = passInfo.data?.pTicket ?: "",
            authPwdTicket = authPwdTicket,
            countryCode = passInfo.data?.countryCode ?: ""
        ).observe(owner, onObserve)
    }

    /**
     * Same as the modify action without authPwdTicket; success also posts the response code as
     * text.
     */
    private fun finishResetPaymentPassAction(
        passInfo: Resource<PaymentPassSetData>,
        randomId: String,
        owner: LifecycleOwner,
        resetPaymentPassResult: MediatorLiveData<Resource<String>>,
        callback: (() -> Unit)?,
        removeObserversFunc: (() -> Unit)?
    ) {
        val onObserve = Observer<Resource<PaymentPassResetResponse>?> { result ->
            if (result != null) {
                when (result.status) {
                    Status.SUCCESS -> {
                        resetPaymentPassResult.value = Resource.success(result.code.toString())
                        callback?.invoke()
                        removeObserversFunc?.invoke()
                    }

                    Status.ERROR -> {
                        resetPaymentPassResult.value = Resource.errorWithCode(
                            code = result.code.toString(),
                            msg = result.message.toString()
                        )
                        removeObserversFunc?.invoke()
                    }
                    else -> {}
                }
            }
        }

        requestResetPaymentPass(
            token = passInfo.data?.token ?: "",
            randomId = randomId,
            pTicket = passInfo.data?.pTicket ?: "",
            countryCode = passInfo.data?.countryCode ?: ""
        ).observe(owner, onObserve)
    }

    /**
     * Maps the auth response into paymentPassResultResponse and updates the auth view. Unlike the
     * other actions, a failed attempt keeps the forever observer, so the next PaymentPassSetData
     * emission starts a new attempt.
     */
    private fun finishAuthPaymentPassAction(
        passInfo: Resource<PaymentPassSetData>,
        randomId: String,
        safeParam: String,
        scene: String,
        owner: LifecycleOwner,
        paymentPassResultResponse: MediatorLiveData<Resource<PaymentPassResultResponse>>,
        safeDismissFunc: (() -> Unit)?,
        clearDataFunc: (() -> Unit)?,
        updateStartAuthPaymentPassFunc: ((Resource<PassStartSettingResponse>?) -> Unit)?,
        updatePaymentPassView: (content: PaymentPassViewContent) -> Unit,
        removeObserversFunc: (() -> Unit)?,
        showErrorTipsFunc: ((Int, Int) -> Unit)?
    ) {
        // Null results and statuses other than SUCCESS or ERROR are ignored.
        val onObserve = Observer<Resource<PaymentPassResultResponse>?> { result ->
            if (result != null) {
                when (result.status) {
                    Status.SUCCESS -> {
                        // Only an explicit true counts as passed; false or a missing flag takes
                        // the failed-attempt path below.
                        if (result.data?.passed == true) {
                            saveResultFlag("true")
                            // The response is rebuilt with passInfo's pTicket as its fourth field;
                            // the other three fields are copied from the server data.
                            paymentPassResultResponse.value = Resource.success(
                                PaymentPassResultResponse(
                                    result.data?.passed,
                                    result.data?.availableAttempts,
                                    result.data?.nextFrozenMinutes,
                                    passInfo.data?.pTicket
                                )
                            )
                            safeDismissFunc?.invoke()
                            removeObserversFunc?.invoke()
                            // Returning here stops a passed result from also running the
                            // failed-attempt code below.
                            return@Observer
                        }
                        // A failed attempt still arrives as Status.SUCCESS, so it is posted as
                        // success with passed not true; consumers must read the passed field.
                        saveResultFlag("false")
                        paymentPassResultResponse.value = Resource.success(
                            PaymentPassResultResponse(
                                result.data?.passed,
                                result.data?.availableAttempts,
                                result.data?.nextFrozenMinutes,
                                passInfo.data?.pTicket
                            )
                        )
                        val title = AppRuntime.getAppContext()
                            .getString(R.string.opay_safe_payment_pass_auth)
                        val tips = AppRuntime.getAppContext()
                            .getString(R.string.opay_safe_input_pass_auth)
                        val errorTips = AppRuntime.getAppContext()
                            .getString(R.string.opay_safe_input_payment_pass_auth_error)
                        // Missing counts default to 0. Example: availableAttempts 2 with no
                        // nextFrozenMinutes leads to showErrorTipsFunc(2, 0).
                        val availableAttempts = result.data?.availableAttempts ?: 0
                        val nextFrozenMinutes = result.data?.nextFrozenMinutes ?: 0
                        // A null from getErrorInfo becomes an empty string. This text is shown
                        // only in the quick-pay scene; other scenes show the generic auth error
                        // text.
                        val quickPayTips =
                            SafeCodeChecker.getErrorInfo(availableAttempts, nextFrozenMinutes) ?: ""
                        // This content sets only the title, the description and the error tip;
                        // every other field keeps PaymentPassViewContent's defaults.
                        updatePaymentPassView(
                            PaymentPassViewContent(
                                titleStr = title,
                                descStr = tips,
                                errorTips = if (scene == SceneType.QUICK_PAY_SCENE.value) quickPayTips else errorTips
                            )
                        )
                        // Runs after the view update, with the same counts that built the tip.
                        showErrorTipsFunc?.invoke(availableAttempts, nextFrozenMinutes)
                    }
                    // Every request error first logs, shows the server message as the error tip
                    // and calls clearDataFunc; the code then chooses one of three outcomes.
                    Status.ERROR -> {
                        PayLogUtil.logInfoWithTag(
                            "PayBackPaymentPassViewModel",
                            "code: ${result.code} msg:${result.message}"
                        )
                        updatePaymentPassView(
                            PaymentPassViewContent(
                                titleStr = AppRuntime.getAppContext()
                                    .getString(R.string.opay_safe_payment_pass_auth),
                                descStr = AppRuntime.getAppContext().getString(
                                    R.string.opay_safe_input_pass_auth
                                ), errorTips = result.message
                            )
                        )
                        clearDataFunc?.invoke()
                        // 如果是安全中心版本不支持
                        if (result.code == "40106") {
                            // For "40106" the start-auth holder is set to null and the dialog is
                            // dismissed before the fixed error code is posted. This is the only
                            // error branch that removes the forever observer.
                            updateStartAuthPaymentPassFunc?.invoke(null)
                            safeDismissFunc?.invoke()
                            paymentPassResultResponse.value = Resource.errorWithCode(
                                code = "error_code_safe_center_downgrade_restart_pass_pay",
                                msg = ""
                            )
                            removeObserversFunc?.invoke()
                        } else if (result.code == "40109") {
                            // For "40109" a loading Resource with a fixed code is posted, so the
                            // caller can tell it apart from ordinary loading. showErrorTipsFunc
                            // then gets the fixed pair (0, -1).
                            paymentPassResultResponse.value = Resource.loading<PaymentPassResultResponse>(null).apply {
                                code = "error_code_payment_pass_quick_pay_dismiss_loading"
                            }
                            showErrorTipsFunc?.invoke(0, -1)
                        } else {
                            // Any other code is posted as an error with the server's code and
                            // message, and the forever observer stays attached.
                            paymentPassResultResponse.value = Resource.errorWithCode(
                                code = result.code.toString(),
                                msg = result.message.toString()
                            )
                        }
                    }
                    else -> {}
                }
            }
        }

        // The auth request uses passInfo fields, sent as empty strings when missing, plus the
        // randomId from the signing step.
        requestAuthPaymentPass(
            token = passInfo.data?.token ?: "",
            randomId = randomId,
            pTicket = passInfo.data?.pTicket ?: "",
            safeParam = safeParam,
            countryCode = passInfo.data?.countryCode ?: ""
        ).observe(owner, onObserve)
    }

    /**
     * Starts the create chain and returns at once; results arrive later in
     * createPaymentPassResult.
     */
    fun finishCreatePaymentPassObserver(
        owner: LifecycleOwner,
        paymentPassSetData: MutableLiveData<Resource<PaymentPassSetData>>,
        createPaymentPassResult: MediatorLiveData<Resource<String>>,
        randomId: String,
        callback: (() -> Unit)?
    ) {
        // observeForever is not bound to owner, so this observer lives until the removal lambda
        // runs. If the LiveData already holds a value, it is delivered during this call.
        paymentPassSetData.observeForever(object : Observer<Resource<PaymentPassSetData>?> {
            override fun onChanged(value: Resource<PaymentPassSetData>?) {
                // Null values are skipped and start no request.
                if (value == null) return
                // Each non-null emission starts a new first request, and each string that request
                // emits starts a create request. null is passed as showErrorTipsFunc, and the
                // trailing lambda becomes removeObserversFunc. Inside that lambda, this is the
                // anonymous Observer, which is the one removed.
                requestPaymentPassInfo(value.data?.ciphertext ?: "", randomId, value.data?.publicKey ?: "").observe(owner) { encrypted ->
                    finishCreatePaymentPassAction(
                        value, encrypted, owner, createPaymentPassResult, callback, null
                    ) { paymentPassSetData.removeObserver(this) }
                }
            }
        })
    }

    /**
     * Same chain as the create flow, ending in the modify request; authPwdTicket is forwarded
     * unchanged.
     */
    fun finishModifyPaymentPassObserver(
        owner: LifecycleOwner,
        authPwdTicket: String,
        paymentPassSetData: MutableLiveData<Resource<PaymentPassSetData>>,
        modifyPaymentPassResult: MediatorLiveData<Resource<String>>,
        randomId: String,
        callback: (() -> Unit)?
    ) {
        paymentPassSetData.observeForever(object : Observer<Resource<PaymentPassSetData>?> {
            override fun onChanged(value: Resource<PaymentPassSetData>?) {
                if (value == null) return
                requestPaymentPassInfo(value.data?.ciphertext ?: "", randomId, value.data?.publicKey ?: "").observe(owner) { encrypted ->
                    finishModifyPaymentPassAction(
                        value, encrypted, authPwdTicket, owner, modifyPaymentPassResult, callback
                    ) { paymentPassSetData.removeObserver(this) }
                }
            }
        })
    }

    /**
     * Same chain as the create flow, ending in the reset request.
     */
    fun finishResetPaymentPassObserver(
        owner: LifecycleOwner,
        paymentPassSetData: MutableLiveData<Resource<PaymentPassSetData>>,
        resetPaymentPassResult: MediatorLiveData<Resource<String>>,
        randomId: String,
        callback: (() -> Unit)?
    ) {
        paymentPassSetData.observeForever(object : Observer<Resource<PaymentPassSetData>?> {
            override fun onChanged(value: Resource<PaymentPassSetData>?) {
                if (value == null) return
                requestPaymentPassInfo(value.data?.ciphertext ?: "", randomId, value.data?.publicKey ?: "").observe(owner) { encrypted ->
                    finishResetPaymentPassAction(
                        value, encrypted, owner, resetPaymentPassResult, callback
                    ) { paymentPassSetData.removeObserver(this) }
                }
            }
        })
    }

    /**
     * Same chain pattern, but the first request is the signing call, and the auth action receives
     * the caller's view, dismiss, clear and error-tip callbacks.
     */
    fun finishAuthPaymentPassObserver(
        owner: LifecycleOwner,
        paymentPassSetData: MutableLiveData<Resource<PaymentPassSetData>>,
        paymentPassResultResponse: MediatorLiveData<Resource<PaymentPassResultResponse>>,
        safeParam: String,
        randomId: String,
        scene: String,
        safeDismissFunc: (() -> Unit)?,
        clearDataFunc: (() -> Unit)?,
        updateStartAuthPaymentPassFunc: ((Resource<PassStartSettingResponse>?) -> Unit)?,
        updatePaymentPassView: (content: PaymentPassViewContent) -> Unit,
        showErrorTipsFunc: ((Int, Int) -> Unit)?
    ) {
        paymentPassSetData.observeForever(object : Observer<Resource<PaymentPassSetData>?> {
            override fun onChanged(value: Resource<PaymentPassSetData>?) {
                if (value == null) return
                // The signing call also sends the challenge field. The emitted signature becomes
                // the randomId, and the forever observer is removed only on a passed result or on
                // code "40106".
                requestPaymentPassToken(value.data?.ciphertext ?: "", randomId, value.data?.publicKey ?: "",
                    value.data?.challenge ?: "").observe(owner) { signature ->
                    finishAuthPaymentPassAction(
                        value, signature, safeParam, scene, owner, paymentPassResultResponse,
                        safeDismissFunc, clearDataFunc, updateStartAuthPaymentPassFunc,
                        updatePaymentPassView, { paymentPassSetData.removeObserver(this) }, showErrorTipsFunc
                    )
                }
            }
        })
    }
}
