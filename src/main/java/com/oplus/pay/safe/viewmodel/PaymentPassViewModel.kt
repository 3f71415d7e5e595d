/*
 * Runs the payment password screens. handlePaymentPassState is a small state machine: it compares
 * the entered code and its confirmation and writes the result as PaymentPassViewContent into
 * viewContent, which the UI observes. Network, crypto and formatting work goes to one lazily
 * created PaymentPassUseCase, and the query methods hand its LiveData straight back to the caller.
 * The four finish*Observer methods build LiveData chains. Each one watches a caller-supplied
 * PaymentPassSetData holder; on SUCCESS it encrypts or signs the code with randomId, submits it,
 * writes the outcome into a caller-supplied MediatorLiveData, and calls safeDismissFunc once the
 * submit step reports SUCCESS. Every chain observes with the given LifecycleOwner, so delivery
 * follows that owner's lifecycle.
 */
package com.oplus.pay.safe.viewmodel

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.oplus.pay.R
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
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
import com.oplus.pay.safe.SafeCodeChecker
import pay.model.PayScenePaymentViewContent
import pay.model.PaymentPassSetData
import kotlin.Triple

/**
 * Because it is a ViewModel, its LiveData fields outlive configuration changes of the owning
 * screen, while the per-attempt data of a flow arrives as method arguments.
 */
class PaymentPassViewModel : ViewModel() {
    /**
     * Starts as null, so observers must cope with an empty value before the first write. It is
     * written by handlePaymentPassState and by the failure paths of finishAuthPaymentPassAction.
     */
    private val viewContent = MutableLiveData<PaymentPassViewContent?>(null)

    private val paymentPassStatus = MutableLiveData<PayScenePaymentViewContent?>(null)

    private val passStartSetting = MutableLiveData<Resource<PassStartSettingResponse>>(null)

    /**
     * Built on first use, then shared by every delegating method, so all requests from one
     * ViewModel go through the same use case instance.
     */
    private val paymentPassUseCase by lazy { PaymentPassUseCase() }

    fun getStartSettingData() = passStartSetting

    fun getPaymentPassStatus() = paymentPassStatus

    /**
     * Returns the MutableLiveData itself, not a read-only view, so a caller can set values as well
     * as observe them.
     */
    fun getViewContent() = viewContent

    /**
     * Moves the set-password flow one step. state picks the branch, paymentPassCode is the latest
     * entry, and authPwdTicket, when given, is the value it is compared against. A state that
     * matches no branch changes nothing. START/INIT and CHECK_PAYMENT_PASS_PARAMS call this method
     * again with a later state, so one call can cause several viewContent writes.
     */
    fun handlePaymentPassState(
        state: String,
        paymentPassCode: String?,
        paymentPassType: String,
        authPwdTicket: String? = null,
        safeDismissFunc: (() -> Unit)? = null,
    ) {
        when (state) {
            // Shows the set title and hint first, then re-enters the machine in
            // CHECK_PAYMENT_PASS_PARAMS with the same code. The nested call does not pass
            // authPwdTicket or safeDismissFunc, so those arguments have no effect from this state.
            PaymentPassSetStatus.START.state, PaymentPassSetStatus.INIT.state -> {
                val paymentPassTitle =
                    AppRuntime.getAppContext().getString(R.string.opay_safe_set_quick_pay_pass)
                val paymentPassHint = AppRuntime.getAppContext().getString(
                    R.string.opay_safe_set_payment_pass_for_verification
                )
                // When the code already passes the rule, the nested call overwrites this value
                // right away, and active observers receive both assignments in order.
                viewContent.value = PaymentPassViewContent(
                    state,
                    paymentPassType,
                    paymentPassTitle,
                    paymentPassHint
                )
                handlePaymentPassState(
                    PaymentPassSetStatus.CHECK_PAYMENT_PASS_PARAMS.state,
                    paymentPassCode,
                    paymentPassType
                )
            }

            PaymentPassSetStatus.CHECK_PAYMENT_PASS_PARAMS.state -> {
                // checkPassCode checks a null code as an empty string, so this branch needs no
                // separate null test.
                val hasFlag = checkPassCode(paymentPassCode)
                val viewModelPaymentPassTitle =
                    AppRuntime.getAppContext().getString(R.string.opay_safe_set_quick_pay_pass)
                val viewModelPaymentPassHint = AppRuntime.getAppContext().getString(
                    R.string.opay_safe_set_payment_pass_for_verification)
                // A valid code moves to confirmation and is passed twice, as paymentPassCode and
                // as authPwdTicket, so the confirm step can keep it as lastValue. An invalid code
                // stays here and shows the rule tip under the incoming CHECK state, not START.
                if (hasFlag) {
                    handlePaymentPassState(
                        PaymentPassSetStatus.CONFIRM_PAYMENT_PASS.state,
                        paymentPassCode, paymentPassType, paymentPassCode
                    )
                } else {
                    val confirmPaymentPassTips = AppRuntime.getAppContext().getString(
                        R.string.opay_safe_set_quick_pay_pass_tip
                    )
                    viewContent.value = PaymentPassViewContent(
                        state,
                        paymentPassType,
                        viewModelPaymentPassTitle,
                        viewModelPaymentPassHint,
                        confirmPaymentPassTips
                    )
                }
            }

            // Shows the confirm title and hint with confirmBtn off. It stores paymentPassCode as
            // lastValue for the later comparison and sends a navigation trace with the fixed
            // argument "2".
            PaymentPassSetStatus.CONFIRM_PAYMENT_PASS.state -> {
                val viewModelPaymentPassTitle = AppRuntime.getAppContext().getString(
                        R.string.opay_safe_confirm_set_quick_pay_pass)
                val viewModelPaymentPassHint = AppRuntime.getAppContext().getString(
                    R.string.opay_safe_confirm_input_quick_pay_pass)
                SafeTraceReporter.reportPasswordPageNavigationFingerPay("2")
                viewContent.value = PaymentPassViewContent(
                    PaymentPassSetStatus.CONFIRM_PAYMENT_PASS.state,
                    paymentPassType,
                    viewModelPaymentPassTitle,
                    viewModelPaymentPassHint,
                    confirmBtn = false,
                    lastValue = paymentPassCode
                )
            }

            // Compares the two entries and turns confirmBtn on only when they match. Otherwise it
            // sends the flow back to START with the not-same tip.
            PaymentPassSetStatus.CONFIRM_PAYMENT_PASS_RESULT.state -> {
                // If either value is null or empty, viewContent is left untouched, so the screen
                // keeps whatever it showed before.
                if (paymentPassCode.isNullOrEmpty() || authPwdTicket.isNullOrEmpty()) return
                // Example: "123456" against "123450" differs, so the view returns to START with
                // the not-same tip and authPwdTicket as lastValue. Two equal values stay in
                // CONFIRM_PAYMENT_PASS_RESULT with confirmBtn true.
                if (paymentPassCode != authPwdTicket) {
                    val viewModelPaymentPassTitle = AppRuntime.getAppContext().getString(
                            R.string.opay_safe_set_quick_pay_pass)
                    val viewModelPaymentPassHint = AppRuntime.getAppContext().getString(
                            R.string.opay_safe_set_payment_pass_for_verification)
                    val confirmPaymentPassTips = AppRuntime.getAppContext().getString(
                            R.string.opay_safe_confirm_input_not_same_pass)
                    viewContent.value = PaymentPassViewContent(
                        PaymentPassSetStatus.START.state,
                        paymentPassType,
                        viewModelPaymentPassTitle,
                        viewModelPaymentPassHint,
                        confirmPaymentPassTips,
                        lastValue = authPwdTicket
                    )
                } else {
                    val viewModelPaymentPassTitle = AppRuntime.getAppContext().getString(
                            R.string.opay_safe_confirm_set_quick_pay_pass)
                    val viewModelPaymentPassHint = AppRuntime.getAppContext().getString(
                            R.string.opay_safe_confirm_input_quick_pay_pass)
                    viewContent.value = PaymentPassViewContent(
                        PaymentPassSetStatus.CONFIRM_PAYMENT_PASS_RESULT.state,
                        paymentPassType,
                        viewModelPaymentPassTitle,
                        viewModelPaymentPassHint,
                        confirmBtn = true,
                        lastValue = authPwdTicket
                    )
                }
            }

            PaymentPassSetStatus.CONFIRM_PAYMENT_PASS_END.state -> {
                // Computed before the null and equality checks. A null code is checked as an empty
                // string, and the result only decides the branch once both values are present and
                // equal.
                val hasFlag = checkPassCode(paymentPassCode)
                // Finishing needs all of the following: both values non-empty, both values equal,
                // and the code passing the password rule. Any failure returns to START with the
                // not-same tip. Only the success branch calls safeDismissFunc.
                if (paymentPassCode.isNullOrEmpty() || authPwdTicket.isNullOrEmpty() || paymentPassCode != authPwdTicket || !hasFlag) {
                    val viewModelPaymentPassTitle = AppRuntime.getAppContext().getString(
                            R.string.opay_safe_set_quick_pay_pass)
                    val viewModelPaymentPassHint = AppRuntime.getAppContext().getString(
                            R.string.opay_safe_set_payment_pass_for_verification)
                    val confirmPaymentPassTips = AppRuntime.getAppContext().getString(
                            R.string.opay_safe_confirm_input_not_same_pass)
                    viewContent.value = PaymentPassViewContent(
                        PaymentPassSetStatus.START.state,
                        paymentPassType,
                        viewModelPaymentPassTitle,
                        viewModelPaymentPassHint,
                        confirmPaymentPassTips,
                        lastValue = authPwdTicket
                    )
                } else {
                    // On success the flow ends only through this callback. No viewContent is
                    // written here, so the screen keeps its last confirm state until the callback
                    // acts.
                    safeDismissFunc?.invoke()
                }
            }
        }
    }

    /**
     * Each call returns the use case's LiveData for a new start request. The ViewModel keeps no
     * reference to it, so callers must observe the returned object themselves.
     */
    fun getPassStartSetting(
        setType: String?,
        paymentPassCode: String?,
        annualIncome: String?,
        countryCode: String,
    ): LiveData<Resource<PassStartSettingResponse>> = paymentPassUseCase.startPaymentPassAuth(
        setType,
        paymentPassCode,
        annualIncome,
        countryCode
    )

    /**
     * Passes every argument unchanged and in the same order to startSettingPaymentPass and returns
     * its LiveData without observing it here.
     */
    fun startPassSetting(
        activity: Activity,
        ciphertext: String?,
        paymentScene: String?,
        publicKey: String?,
        availableAttempts: String?,
        nextFrozenMinutes: String?,
        action: String,
        countryCode: String,
    ): LiveData<Resource<PassStartSettingResponse>> = paymentPassUseCase.startSettingPaymentPass(
        activity,
        ciphertext,
        paymentScene,
        publicKey,
        availableAttempts,
        nextFrozenMinutes,
        action,
        countryCode
    )

    /**
     * A null code is checked as an empty string, so callers need not test for null first. The
     * password rule itself lives in the use case.
     */
    fun checkPassCode(code: String?): Boolean {
        return paymentPassUseCase.isValidPassword(code ?: "")
    }

    /**
     * The result comes from isSwitchFingerPayError (PaymentPassObserver.hasPaymentPass).
     */
    fun hasPaymentPassFlag(paymentPassType: String): Boolean {
        return paymentPassUseCase.isSwitchFingerPayError(paymentPassType)
    }

    /**
     * Only sends the given tag to SafeTraceReporter and stores nothing in this ViewModel.
     * finishAuthPaymentPassAction calls it with "true" or "false".
     */
    private fun savePaymentPassFlagInstance(tag: String) {
        SafeTraceReporter.reportPaymentPasswordAuthResult(tag)
    }

    /**
     * Returns the use case's three scene texts unchanged, and any of the three may be null.
     */
    fun getPaymentPassInfo(paymentType: String): Triple<String?, String?, String?> {
        return paymentPassUseCase.getSceneTexts(paymentType)
    }

    /**
     * Returns the use case's status query LiveData for the given cipher string and country without
     * observing it here.
     */
    fun getPassAndFingerStatus(
        cipherStr: String?,
        countryCode: String
    ): LiveData<Resource<PassAndFingerStatusResponse>> =
        paymentPassUseCase.queryPassAndFingerStatus(
            cipherStr,
            countryCode
        )

    /**
     * Returns the use case's answer unchanged, including null, so callers must treat null as a
     * third outcome apart from true and false.
     */
    fun checkPaymentPassEnabled(eventId: String?): Boolean? =
        paymentPassUseCase.isPassLockedCode(eventId)

    /**
     * Encryption step of the create, modify and reset chains. It hands ciphertext, randomId and
     * publicKey to encryptPassInfo and returns a LiveData of the encrypted text for the chain to
     * observe.
     */
    private fun createPaymentPass(
        ciphertext: String,
        randomId: String,
        publicKey: String
    ): LiveData<String> =
        paymentPassUseCase.encryptPassInfo(ciphertext, randomId, publicKey)

    /**
     * Signing step of the auth chain. signChallenge takes challenge second, ahead of randomId and
     * publicKey, which differs from this method's parameter order, so keep that order when editing
     * either side.
     */
    private fun modifyPaymentPass(
        ciphertext: String,
        randomId: String,
        publicKey: String,
        challenge: String,
    ): LiveData<String> = paymentPassUseCase.signChallenge(ciphertext, challenge, randomId, publicKey)

    /**
     * Submit step of the auth chain. submitPaymentPassResult receives safeParam second and
     * encryptedPass fourth, a different order from these parameters.
     */
    private fun verifyPaymentPass(
        passToken: String,
        encryptedPass: String,
        pTicket: String,
        safeParam: String,
        countryCode: String
    ): LiveData<Resource<PaymentPassResultResponse>> =
        paymentPassUseCase.submitPaymentPassResult(passToken, safeParam, pTicket, encryptedPass, countryCode)

    /**
     * Submit step of the modify chain. It sends authPwdTicket along with the new encrypted
     * password and the set data's token and pTicket.
     */
    private fun updatePaymentPass(
        passToken: String,
        encryptedPass: String,
        pTicket: String,
        authPwdTicket: String,
        countryCode: String
    ): LiveData<Resource<PaymentPassUpdateResponse>> =
        paymentPassUseCase.updatePaymentPass(passToken, encryptedPass, pTicket, authPwdTicket, countryCode)

    /**
     * Submit step of the reset chain. It has the same arguments as the create check but calls
     * resetPaymentPass.
     */
    private fun resetPaymentPassRequest(
        passToken: String,
        encryptedPass: String,
        pTicket: String,
        countryCode: String
    ): LiveData<Resource<PaymentPassResetResponse>> =
        paymentPassUseCase.resetPaymentPass(passToken, encryptedPass, pTicket, countryCode)

    /**
     * Submit step of the create chain. Its SUCCESS is what lets the create flow report the pTicket
     * and dismiss.
     */
    private fun fetchPassResult(
        passToken: String,
        encryptedPass: String,
        pTicket: String,
        countryCode: String
    ): LiveData<Resource<PassResultResponse>> =
        paymentPassUseCase.checkPassResult(passToken, encryptedPass, pTicket, countryCode)

    /**
     * Wires the create chain by handling each emission of paymentPassSetData by status. ERROR is
     * copied into createPaymentPassResult, SUCCESS starts encryption and then
     * finishCreatePaymentPassAction, and LOADING or a null resource is ignored.
     */
    fun finishCreatePaymentPassObserver(
        owner: LifecycleOwner,
        paymentPassSetData: MutableLiveData<Resource<PaymentPassSetData>>,
        createPaymentPassResult: MediatorLiveData<Resource<String>>,
        randomId: String,
        safeDismissFunc: (() -> Unit)?,
    ) {
        paymentPassSetData.observe(owner) { resource ->
            when (resource?.status) {
                Status.ERROR -> {
                    // code and message go through toString(), so a null code or message becomes
                    // the text "null" in the posted error.
                    createPaymentPassResult.value = Resource.errorWithCode(
                        resource.code.toString(),
                        resource.message.toString()
                    )
                }

                Status.SUCCESS -> {
                    val createPassResultObservable =
                        createPaymentPass(
                            resource.data?.ciphertext ?: "",
                            randomId,
                            resource.data?.publicKey ?: ""
                        )
                    // Each SUCCESS emission starts a new encryption and adds a new observer on its
                    // result. The captured resource gives the submit step its token, pTicket and
                    // countryCode.
                    createPassResultObservable.observe(owner) {
                        finishCreatePaymentPassAction(
                            resource,
                            it,
                            owner,
                            createPaymentPassResult,
                            safeDismissFunc
                        )
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Same shape as the create chain, but the encrypted password goes to updatePaymentPass
     * together with the authPwdTicket given here. A successful update writes an empty string.
     */
    fun finishModifyPaymentPassObserver(
        owner: LifecycleOwner,
        authPwdTicket: String,
        paymentPassSetData: MutableLiveData<Resource<PaymentPassSetData>>,
        modifyPaymentPassResult: MediatorLiveData<Resource<String>>,
        randomId: String,
        safeDismissFunc: (() -> Unit)?,
    ) {
        paymentPassSetData.observe(owner) { resource ->
            when (resource?.status) {
                Status.ERROR -> {
                    modifyPaymentPassResult.value = Resource.errorWithCode(
                        resource.code.toString(),
                        resource.message.toString()
                    )
                }

                Status.SUCCESS -> {
                    val createPassResultObservable =
                        createPaymentPass(
                            resource.data?.ciphertext ?: "",
                            randomId,
                            resource.data?.publicKey ?: ""
                        )
                    createPassResultObservable.observe(owner) {
                        finishModifyPaymentPassAction(
                            resource,
                            it,
                            authPwdTicket,
                            owner,
                            modifyPaymentPassResult,
                            safeDismissFunc
                        )
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Auth chain: for a SUCCESS set-data resource, the challenge is signed through
     * modifyPaymentPass instead of encrypted, and finishAuthPaymentPassAction verifies the signed
     * text. Besides writing paymentPassResultResponse, it can rewrite viewContent, call
     * clearDataFunc and reset start data through updateStartAuthPaymentPassFunc, depending on the
     * verify result.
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
    ) {
        paymentPassSetData.observe(owner) { resource ->
            when (resource?.status) {
                Status.ERROR -> {
                    paymentPassResultResponse.value = Resource.errorWithCode(
                        resource.code.toString(),
                        resource.message.toString()
                    )
                }

                Status.SUCCESS -> {
                    // The encrypt/sign step uses the randomId given to the observer;
                    // verifyPaymentPass receives the caller's safeParam.
                    val signPassObservable =
                        modifyPaymentPass(
                            resource.data?.ciphertext ?: "",
                            randomId,
                            resource.data?.publicKey ?: "",
                            resource.data?.challenge ?: ""
                        )
                    // Only the signed text is passed on. The captured resource supplies token,
                    // pTicket and countryCode to the verify request, and missing fields default to
                    // empty strings.
                    signPassObservable.observe(owner) {
                        finishAuthPaymentPassAction(
                            resource,
                            it,
                            safeParam,
                            scene,
                            owner,
                            paymentPassResultResponse,
                            safeDismissFunc,
                            clearDataFunc,
                            updateStartAuthPaymentPassFunc
                        )
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Reset chain: the same encryption step as create, followed by resetPaymentPassRequest.
     * Success writes an empty string, whereas create returns the pTicket.
     */
    fun finishResetPaymentPassObserver(
        owner: LifecycleOwner,
        paymentPassSetData: MutableLiveData<Resource<PaymentPassSetData>>,
        resetPaymentPassResult: MediatorLiveData<Resource<String>>,
        randomId: String,
        safeDismissFunc: (() -> Unit)?,
    ) {
        paymentPassSetData.observe(owner) { resource ->
            when (resource?.status) {
                Status.ERROR -> {
                    resetPaymentPassResult.value = Resource.errorWithCode(
                        resource.code.toString(),
                        resource.message.toString()
                    )
                }

                Status.SUCCESS -> {
                    val resetPassResultObservable =
                        createPaymentPass(
                            resource.data?.ciphertext ?: "",
                            randomId,
                            resource.data?.publicKey ?: ""
                        )
                    resetPassResultObservable.observe(owner) {
                        finishResetPaymentPassAction(
                            resource,
                            it,
                            owner,
                            resetPaymentPassResult,
                            safeDismissFunc
                        )
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Sends the encrypted password with the set data's token, pTicket and countryCode, each
     * defaulting to an empty string, and reacts only to SUCCESS and ERROR of the check.
     */
    private fun finishCreatePaymentPassAction(
        resource: Resource<PaymentPassSetData>,
        encryptedPass: String,
        owner: LifecycleOwner,
        createPaymentPassResult: MediatorLiveData<Resource<String>>,
        safeDismissFunc: (() -> Unit)?,
    ) {
        val passResult = fetchPassResult(
            resource.data?.token ?: "",
            encryptedPass,
            resource.data?.pTicket ?: "",
            resource.data?.countryCode ?: ""
        )
        passResult.observe(owner) {
            when (it?.status) {
                Status.SUCCESS -> {
                    // The caller receives the pTicket from the set data, not from the check
                    // response. The result is written before safeDismissFunc runs, so observers
                    // see success first.
                    createPaymentPassResult.value = Resource.success(resource.data?.pTicket ?: "")
                    safeDismissFunc?.invoke()
                }

                Status.ERROR -> {
                    createPaymentPassResult.value =
                        Resource.errorWithCode(it.code.toString(), it.message.toString())
                }

                else -> {}
            }
        }
    }

    /**
     * Submits the update with authPwdTicket passed through from finishModifyPaymentPassObserver.
     * Only the response status is read, never its data.
     */
    private fun finishModifyPaymentPassAction(
        resource: Resource<PaymentPassSetData>,
        encryptedPass: String,
        authPwdTicket: String,
        owner: LifecycleOwner,
        modifyPaymentPassResult: MediatorLiveData<Resource<String>>,
        safeDismissFunc: (() -> Unit)?,
    ) {
        val updateResult = updatePaymentPass(
            resource.data?.token ?: "",
            encryptedPass,
            resource.data?.pTicket ?: "",
            authPwdTicket,
            resource.data?.countryCode ?: ""
        )
        updateResult.observe(owner) {
            when (it?.status) {
                Status.SUCCESS -> {
                    // The success value carries no data; observers learn only that the update went
                    // through.
                    modifyPaymentPassResult.value = Resource.success("")
                    safeDismissFunc?.invoke()
                }

                Status.ERROR -> {
                    modifyPaymentPassResult.value =
                        Resource.errorWithCode(it.code.toString(), it.message.toString())
                }

                else -> {}
            }
        }
    }

    /**
     * Submits the reset and reports only the status. SUCCESS writes an empty success and then
     * calls safeDismissFunc, ERROR forwards the code and message, and LOADING is ignored.
     */
    private fun finishResetPaymentPassAction(
        resource: Resource<PaymentPassSetData>,
        encryptedPass: String,
        owner: LifecycleOwner,
        resetPaymentPassResult: MediatorLiveData<Resource<String>>,
        safeDismissFunc: (() -> Unit)?,
    ) {
        val resetResult = resetPaymentPassRequest(
            resource.data?.token ?: "",
            encryptedPass,
            resource.data?.pTicket ?: "",
            resource.data?.countryCode ?: ""
        )
        resetResult.observe(owner) {
            when (it?.status) {
                Status.SUCCESS -> {
                    resetPaymentPassResult.value = Resource.success("")
                    safeDismissFunc?.invoke()
                }

                Status.ERROR -> {
                    resetPaymentPassResult.value =
                        Resource.errorWithCode(it.code.toString(), it.message.toString())
                }

                else -> {}
            }
        }
    }

    /**
     * Verifies the signed password and turns the answer into a result for
     * paymentPassResultResponse and, on failure, new auth screen content. An ERROR response and a
     * SUCCESS whose passed is not true are handled apart. Only ERROR calls clearDataFunc, and only
     * SUCCESS sends a trace result.
     */
    private fun finishAuthPaymentPassAction(
        resource: Resource<PaymentPassSetData>,
        encryptedPass: String,
        safeParam: String,
        scene: String,
        owner: LifecycleOwner,
        paymentPassResultResponse: MediatorLiveData<Resource<PaymentPassResultResponse>>,
        safeDismissFunc: (() -> Unit)?,
        clearDataFunc: (() -> Unit)?,
        updateStartAuthPaymentPassFunc: ((Resource<PassStartSettingResponse>?) -> Unit)?
    ) {
        val verifyPaymentPassResult =
            verifyPaymentPass(
                resource.data?.token ?: "",
                encryptedPass,
                resource.data?.pTicket ?: "",
                safeParam,
                resource.data?.countryCode ?: ""
            )

        verifyPaymentPassResult.observe(owner) {
            when (it?.status) {
                Status.ERROR -> {
                    // Every ERROR is logged and shown as errorTips on a new auth view.
                    // clearDataFunc is then called before the code-specific handling below.
                    PayLogUtil.logInfoWithTag(
                        "PaymentPassViewModel",
                        "code: ${it.code} msg:${it.message}"
                    )
                    val paymentPassTitle =
                        AppRuntime.getAppContext().getString(R.string.opay_safe_payment_pass_auth)
                    val paymentPassHint =
                        AppRuntime.getAppContext().getString(R.string.opay_safe_input_pass_auth)
                    // Built with named arguments only, so state and type take the constructor's
                    // defaults rather than values from the set-password flow.
                    viewContent.value = PaymentPassViewContent(
                        titleStr = paymentPassTitle,
                        descStr = paymentPassHint,
                        errorTips = it.message
                    )
                    clearDataFunc?.invoke()
                    // Codes are compared as strings. "40106" and "40109" are mapped to fixed
                    // codes, and any other code is forwarded unchanged.
                    when (it.code) {
                        "40106" -> {
                            // For this code, the start data is reset with null and the flow is
                            // dismissed before the fixed error code is posted. Here
                            // safeDismissFunc runs ahead of the result write, the reverse of the
                            // success paths.
                            updateStartAuthPaymentPassFunc?.invoke(null)
                            safeDismissFunc?.invoke()
                            paymentPassResultResponse.value =
                                Resource.errorWithCode("error_code_safe_center_downgrade_restart_pass_pay", "")
                        }

                        "40109" -> {
                            // This code is reported as a LOADING resource, not an error. Its code
                            // field is set after creation, so observers must also check code on
                            // LOADING resources.
                            val loadingResponse = Resource.loading<PaymentPassResultResponse>(null)
                            loadingResponse.code =
                                "error_code_payment_pass_quick_pay_dismiss_loading"
                            paymentPassResultResponse.value = loadingResponse
                        }

                        else -> {
                            paymentPassResultResponse.value =
                                Resource.errorWithCode(it.code.toString(), it.message.toString())
                        }
                    }
                }

                Status.SUCCESS -> {
                    // Only an explicit true counts as passed; both false and a null passed take
                    // the failure branch.
                    if (it.data?.passed == true) {
                        savePaymentPassFlagInstance("true")
                        // Both branches post SUCCESS with the same four fields, so observers must
                        // read passed to tell the outcomes apart. pTicket comes from the set data,
                        // not from the verify response.
                        paymentPassResultResponse.value =
                            Resource.success(
                                PaymentPassResultResponse(
                                    it.data?.passed,
                                    it.data?.availableAttempts,
                                    it.data?.nextFrozenMinutes,
                                    resource.data?.pTicket
                                )
                            )
                        safeDismissFunc?.invoke()
                    } else {
                        savePaymentPassFlagInstance("false")
                        paymentPassResultResponse.value =
                            Resource.success(
                                PaymentPassResultResponse(
                                    it.data?.passed,
                                    it.data?.availableAttempts,
                                    it.data?.nextFrozenMinutes,
                                    resource.data?.pTicket
                                )
                            )
                        val paymentPassTitle =
                            AppRuntime.getAppContext()
                                .getString(R.string.opay_safe_payment_pass_auth)
                        val paymentPassHint =
                            AppRuntime.getAppContext().getString(R.string.opay_safe_input_pass_auth)
                        val confirmPaymentPassTips =
                            AppRuntime.getAppContext()
                                .getString(R.string.opay_safe_input_payment_pass_auth_error)

                        // A missing attempts or freeze value defaults to 0 before SafeCodeChecker
                        // builds its text, and a null text from it becomes an empty string.
                        val availableAttempts = it.data?.availableAttempts ?: 0
                        val nextFrozenMinutes = it.data?.nextFrozenMinutes ?: 0
                        val buildParam =
                            SafeCodeChecker.getErrorInfo(
                                availableAttempts, nextFrozenMinutes
                            ) ?: ""

                        // In the quick pay scene, the tip is the SafeCodeChecker text; every other
                        // scene shows the fixed auth-error string. Example: a scene equal to
                        // SceneType.QUICK_PAY_SCENE.value with availableAttempts 2 and
                        // nextFrozenMinutes 0 shows getErrorInfo(2, 0), or "" if that returns
                        // null.
                        viewContent.value =
                            PaymentPassViewContent(
                                titleStr = paymentPassTitle,
                                descStr = paymentPassHint,
                                errorTips = if (scene == SceneType.QUICK_PAY_SCENE.value) buildParam else confirmPaymentPassTips
                            )
                    }
                }

                else -> {
                }
            }
        }
    }

    /**
     * Only sends the cancel-dialog choice given as confirm to SafeTraceReporter; no state in this
     * ViewModel changes.
     */
    fun confirmPaymentPass(confirm: String) {
        SafeTraceReporter.reportPasswordPageCancelDialog(confirm)
    }

    /**
     * Passes scene to the use case's traceScene; this ViewModel keeps no scene of its own.
     */
    fun clearPaymentPassScene(scene: String) {
        paymentPassUseCase.traceScene(scene)
    }

    /**
     * Calls traceDefaultScene on the use case and touches none of this ViewModel's LiveData.
     */
    fun clearPaymentPassData() {
        paymentPassUseCase.traceDefaultScene()
    }

    /**
     * Only sends the finish trace. Running observers and viewContent are left as they are.
     */
    fun cancelPaymentPassFlow() {
        SafeTraceReporter.reportPaytypePasswordFinish()
    }

    /**
     * Delegates formatting to the use case. The result may be null, so callers need a fallback.
     */
    fun formatAmount(actualAmount: String): String? {
        return paymentPassUseCase.formatAmount(actualAmount)
    }
}
