/*
 * Runs passkey (FIDO2) fingerprint payment: it decides whether the device and cloud config allow
 * it, registers a credential and authenticates with one. Each flow first asks the server for a
 * start response as SafeCenterRepository LiveData. It then hands the server's WebAuthn request to
 * Fido2Sdk and posts the SDK's result back to the server to finish. Every LiveData is watched with
 * observeForever, and the observers detach on a terminal SUCCESS or ERROR. Companion-level flags,
 * shared by all instances, block overlapping passkey runs and cache capability results. Results
 * reach callers only through the callbacks they pass in.
 */
package com.oplus.pay.safe.usecase

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.safe.model.response.FingerResultResponse
import com.oplus.pay.safe.model.response.FingerStartAuthResponse
import com.oplus.pay.safe.model.response.FinishAuthResult
import com.oplus.pay.safe.repository.SafeCenterRepository
import com.normelia.fido2sdk.Authenticator
import com.normelia.fido2sdk.Fido2Response
import com.normelia.fido2sdk.Fido2Sdk
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean
import android.app.Activity
import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import androidx.biometric.BiometricManager
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import app.analytics.SafeCenterEventMaps
import app.appinfo.AppInfo
import app.pay.param.AutoDeleteFingerParam
import app.pay.param.FingerDeleteParam
import app.pay.param.FingerFinishAuthParam
import app.pay.param.FingerFinishRegParam
import app.pay.param.FingerStartAuthParam
import app.pay.param.FingerStartRegParam
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.safe.CheckSafeHelper
import com.oplus.pay.safe.model.request.AuthInfoParam
import com.oplus.pay.safe.model.request.SafeParam
import com.oplus.pay.safe.model.response.AutoDeleteFingerResponse
import com.oplus.pay.safe.model.response.FingerDeleteResponse
import com.oplus.pay.safe.model.response.FingerStartRegResponse
import com.oplus.pay.safe.repository.SafeCenterApi
import com.normelia.fido2sdk.Fido2Exception
import com.platform.usercenter.trace.rumtime.AutoTrace
import pay.model.SafeCenterConfig
import fido2.api.Fido2Request
import fido2.api.ResultCallback

/**
 * Instance state is only the two lazy repositories and the lazy sensor check; the capability
 * caches and in-flight flags live in the companion, so every instance sees the same values.
 */
class PasskeyUseCase {

    /**
     * Used only by the first startAuth chain (initAuthData and requestAuthCode); the other flows
     * go through safeCenterApi, a separate SafeCenterRepository instance.
     */
    private val repository by lazy { SafeCenterRepository() }

    /**
     * Authenticates in three stages: start auth on the server, get a FIDO2 assertion through the
     * caller's fidoRequest, then post the assertion to finish auth. Failures after the start carry
     * the start response's fgpTicket. If the start itself ends in ERROR, this method only detaches
     * and calls no callback.
     */
    fun startAuth(
        token: String,
        appId: String,
        safeParam: String,
        countryCode: String,
        devices: String,
        updateAuthResultFunc: ((Resource<FingerStartAuthResponse>?) -> Unit)?,
        successCallbackFun: (FinishAuthResult) -> Unit,
        failCallbackFunc: (String, String, String?) -> Unit,
        fidoRequest: (ResultCallback<Fido2Response>) -> Unit
    ) {
        // initAuthData already has its own observer that forwards SUCCESS to updateAuthResultFunc;
        // this second observer on the same LiveData drives the rest of the flow.
        val response = initAuthData(token, appId, countryCode, devices, updateAuthResultFunc)
        response.observeForever(object : Observer<Resource<FingerStartAuthResponse>?> {
            override fun onChanged(result: Resource<FingerStartAuthResponse>?) {
                when (result?.status) {
                    Status.SUCCESS -> {
                        response.removeObserver(this)
                        // getAndSet checks and claims the flag in one atomic step, so only one
                        // successful start goes on to the SDK. The observer is removed first, so a
                        // skipped start is not retried on later emissions. The flag stays set
                        // until executePasskey's callback clears it.
                        if (sGlobalStartedFlag.getAndSet(true)) {
                            PayLogUtil.logInfoWithTag(TAG, "is loading, return this time")
                            return
                        }
                        result.let {
                            // Gets the credential JSON and request id built in executePasskey and
                            // sends them as header and signData to the finish-auth call, with the
                            // start's fgpTicket (empty string when absent) as pstToken.
                            val successFunc: (String?, String?) -> Unit = { header, signData ->
                                PayLogUtil.logErrorWithTag(TAG, "executePasskeyForAuth#successCallbackFun#")
                                val pstToken = it.data?.fgpTicket ?: ""
                                val authResult = requestAuthCode(
                                    token,
                                    pstToken,
                                    safeParam,
                                    header ?: "",
                                    signData ?: "",
                                    countryCode,
                                    devices
                                )
                                authResult.observeForever(object : Observer<Resource<FingerResultResponse>?> {
                                    override fun onChanged(resource: Resource<FingerResultResponse>?) {
                                        when (resource?.status) {
                                            Status.SUCCESS -> {
                                                PayLogUtil.logInfoWithTag(TAG, "authFinishResult#successCallbackFun#")
                                                authResult.removeObserver(this)
                                                // Pairs the start's fgpTicket with the finish
                                                // response data; the observer was detached just
                                                // before, so this fires at most once.
                                                successCallbackFun(
                                                    FinishAuthResult(it.data?.fgpTicket ?: "", resource.data)
                                                )
                                            }
                                            Status.ERROR -> {
                                                PayLogUtil.logErrorWithTag(
                                                    TAG,
                                                    "authFinishResult#failCallbackFunc#" + resource.code
                                                )
                                                authResult.removeObserver(this)
                                                // the server asks to restart with a downgraded finger pay
                                                if (resource.code == "40116") {
                                                    // Passes null to updateAuthResultFunc, replacing the
                                                    // start response it got earlier, before the
                                                    // downgrade code is reported with an empty message.
                                                    updateAuthResultFunc?.invoke(null)
                                                    failCallbackFunc(
                                                        "error_code_safe_center_downgrade_restart_finger_pay",
                                                        "",
                                                        it.data?.fgpTicket
                                                    )
                                                    return
                                                }
                                                failCallbackFunc(
                                                    resource.code.toString(),
                                                    resource.message.toString(),
                                                    it.data?.fgpTicket
                                                )
                                            }
                                            else -> {}
                                        }
                                    }
                                })
                            }
                            // SDK-side failures from executePasskey are forwarded with the start's
                            // fgpTicket, which may be null here, unlike the empty-string default
                            // used in successFunc.
                            val failFunc: (String, String) -> Unit = { code, msg ->
                                PayLogUtil.logErrorWithTag(TAG, "failCallbackFunc#code:$code msg:$msg")
                                failCallbackFunc(code, msg, it.data?.fgpTicket)
                            }
                            // The caller's fidoRequest gets the callback built by executePasskey;
                            // when the SDK reports through it, sGlobalStartedFlag is cleared and
                            // successFunc or failFunc runs.
                            fidoRequest(executePasskey(successFunc, failFunc))
                        }
                    }
                    // Only detaches on a start error; initAuthData's observer also ignores errors,
                    // so no caller callback fires for a failed start.
                    Status.ERROR -> response.removeObserver(this)
                    else -> {}
                }
            }
        })
    }

    /**
     * Sends the start-auth request and returns its LiveData. The third parameter slot gets null,
     * and devices and appId go in the slots that startFingerAuth fills with source and extra.
     */
    fun initAuthData(
        token: String,
        appId: String,
        countryCode: String,
        devices: String,
        updateAuthResultFunc: ((Resource<FingerStartAuthResponse>?) -> Unit)?
    ): LiveData<Resource<FingerStartAuthResponse>> {
        val service = appId
        val data = repository.startFingerAuth(
            FingerStartAuthParam(token, countryCode, null, devices, service, PaymentPassUseCase().buildDeviceInfoParam())
        )
        // Loading emissions are ignored; the first SUCCESS or ERROR detaches this observer. The
        // same LiveData is returned, so callers can add their own observer.
        data.observeForever(object : Observer<Resource<FingerStartAuthResponse>?> {
            override fun onChanged(resource: Resource<FingerStartAuthResponse>?) {
                when (resource?.status) {
                    Status.SUCCESS -> {
                        PayLogUtil.logInfoWithTag(TAG, "initAuthData#updateAuthResultFunc")
                        data.removeObserver(this)
                        updateAuthResultFunc?.invoke(resource)
                    }
                    Status.ERROR -> data.removeObserver(this)
                    else -> {}
                }
            }
        })
        return data
    }

    /**
     * Wraps callback in an authenticator-list callback. On success it reports the SDK's
     * PLATFORM_DEVICE capacity check (with 210 passed to it). As a side effect, it sets the
     * switch-pass-pay flag from the first authenticator's clientVersion. Example: version 211 not
     * in the exclude list gives true; 211 listed, or version 210, gives false.
     */
    fun checkAuthenticators(
        sdk: Fido2Sdk,
        callback: ResultCallback<Boolean>
    ): ResultCallback<List<Authenticator>?> {
        return object : ResultCallback<List<Authenticator>?> {
            override fun onSuccess(response: List<Authenticator>?) {
                val support = sdk.supportsCapacity(Fido2Sdk.AuthenticatorCapacity.PLATFORM_DEVICE, 210, response)
                runCatching {
                    // A null list yields "0" and so false. An empty list (get(0) throws) or a
                    // non-numeric version (toInt throws) is caught below, and the flag is left
                    // unchanged.
                    val fidoVer = (response?.get(0)?.clientVersion ?: "0").toInt()
                    val excludeFidoVerList =
                        ConfigHelper.getCloudConfig()?.fingerSupportConfig?.excludeFidoVerList
                    // A missing exclude list means nothing is excluded; matching is by exact
                    // decimal string of the parsed version.
                    val notHit = excludeFidoVerList == null || excludeFidoVerList.indexOf(fidoVer.toString()) == -1
                    PayLogUtil.logInfoWithTag(TAG, "$fidoVer notHit:$notHit")
                    setSupportSwitchPassPay(fidoVer >= 211 && notHit)
                }.onFailure {
                    PayLogUtil.logErrorWithTag(TAG, "fidoVer:" + it.message)
                }
                // The capacity result is reported whether or not the version parsing above
                // succeeded, and only after the switch flag has been updated.
                callback.onSuccess(support)
            }

            override fun onFailure(code: Int, message: String) {
                callback.onFailure(code, message)
            }
        }
    }

    /**
     * Turns the SDK's assertion into a JSON string plus the request id. sGlobalStartedFlag is
     * cleared first on both success and failure, so a new startAuth can run even if the conversion
     * below fails.
     */
    fun executePasskey(
        successCallbackFunc: ((String?, String?) -> Unit)?,
        failCallbackFunc: ((String, String) -> Unit)?
    ): ResultCallback<Fido2Response> {
        return object : ResultCallback<Fido2Response> {
            override fun onSuccess(response: Fido2Response) {
                PayLogUtil.logInfoWithTag(TAG, "onFidoSuccess")
                sGlobalStartedFlag.set(false)
                runCatching {
                    val credentials = response.response
                    if (credentials != null) {
                        val credentialsObj = JSONObject()
                        // the client puts the credential id in assertion and its type in credentialId
                        credentialsObj.put("id", credentials.assertion)
                        credentialsObj.put("type", credentials.credentialId)
                        // clientData and authData must be JSON object text; if either fails to
                        // parse, JSONObject throws, the catch below reports "-1", and the success
                        // callback is not called.
                        credentials.clientData?.let { credentialsObj.put("response", JSONObject(it)) }
                        credentials.authData?.let { credentialsObj.put("extensionsOutputs", JSONObject(it)) }
                        val signData = response.requestId
                        // Missing clientData or authData just drops that key, giving for example
                        // {"id":…,"type":…} alone; a null requestId is passed on as null.
                        successCallbackFunc?.invoke(credentialsObj.toString(), signData)
                    } else {
                        PayLogUtil.logErrorWithTag(TAG, "getCredentials is null")
                        failCallbackFunc?.invoke("-1", "credentials is null")
                    }
                }.onFailure {
                    PayLogUtil.logErrorWithTag(TAG, "JSONException$it")
                    failCallbackFunc?.invoke("-1", "JSONException")
                }
            }

            override fun onFailure(code: Int, message: String?) {
                PayLogUtil.logErrorWithTag(TAG, "onFidoFailed errorCode=$code,message=$message")
                sGlobalStartedFlag.set(false)
                // code 503 is reported without its message
                val msg = if (code.toString() == "503") "" else message
                // A null message is sent as an empty string, so failure callbacks always receive
                // non-null text.
                failCallbackFunc?.invoke(code.toString(), msg ?: "")
            }
        }
    }

    /**
     * Builds the finish-auth request from the verify token, fgpTicket, safeParam and the assertion
     * pieces. The LiveData is returned unobserved, so the caller must observe it and detach.
     */
    private fun requestAuthCode(
        verifyToken: String,
        pstToken: String,
        safeParam: String,
        header: String,
        signData: String,
        countryCode: String,
        devices: String
    ): LiveData<Resource<FingerResultResponse>> {
        val payed = verifyToken
        val encToken = pstToken
        val reqData = safeParam
        val data = repository.queryFingerAuthResult(
            FingerFinishAuthParam(payed, encToken, reqData, header, signData, countryCode, devices, PaymentPassUseCase().buildDeviceInfoParam())
        )
        return data
    }


    /**
     * Repository for the ticket-based auth, registration and deletion flows; created on first use.
     */
    internal val safeCenterApi by lazy {
        SafeCenterRepository()
    }

    /**
     * Computed once per instance from the application context; any Throwable is logged and cached
     * as false for the rest of the instance's life.
     */
    private val sensorSupport by lazy {
        try {
            hasFingerprintHardware(AppContext.getAppContext())
        } catch (e: Throwable) {
            PayLogUtil.logErrorWithTag(TAG, e.message.toString())
            false
        }
    }

    /** True when the device has a fingerprint sensor; a failing service lookup counts as none. */
    fun isFingerprintAvailable(context: Context): Boolean =
        runCatching { hasFingerprintHardware(context) }.getOrDefault(false)

    /**
     * From M the platform FingerprintManager is used, and a missing service reads as no hardware;
     * older releases use the compat manager.
     */
    private fun hasFingerprintHardware(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            (context.getSystemService(Context.FINGERPRINT_SERVICE) as? FingerprintManager)?.isHardwareDetected ?: false
        } else {
            FingerprintManagerCompat.from(context).isHardwareDetected
        }
    }

    /**
     * From M it returns true only when strong biometrics report none enrolled, so absent hardware
     * gives false. Below M any result other than success returns true, so absent hardware also
     * counts.
     */
    fun isBiometricNotEnrolled(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isStrongBiometricNotEnrolled(context)
        } else {
            isBiometricUnavailable(context)
        }
    }

    private fun isStrongBiometricNotEnrolled(context: Context): Boolean {
        val biometricManager = BiometricManager.from(context)
        return biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) ==
                BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED
    }

    private fun isBiometricUnavailable(context: Context): Boolean {
        val biometricManager = BiometricManager.from(context)
        return biometricManager.canAuthenticate() != BiometricManager.BIOMETRIC_SUCCESS
    }

    /**
     * Decision order: a set allSwitch wins. Otherwise the first entry whose pkgName matches this
     * app decides by version code (listed gives false, unlisted gives true). No config or no
     * matching entry means supported.
     */
    private fun isFingerConfigSupported() : Boolean{
        val cloudConfigInfo = ConfigHelper.getCloudConfig()
        val fingerSupportConfig = cloudConfigInfo?.fingerSupportConfig
        if(fingerSupportConfig?.allSwitch != null){
            return fingerSupportConfig.allSwitch!!
        }
        fingerSupportConfig?.offFingerAppInfo?.forEach { it ->
            if (it?.pkgName == AppContext.getAppContext().packageName) {
                // Finger payment stays on unless this app version is listed as switched off
                val codes = it?.codes ?: return true
                return codes.indexOf(AppInfo.helper.getVersionCode(AppContext.getAppContext())) == -1
            }
        }

        return true
    }

    /**
     * Answers through callback as (supported, supportSwitchPassPay, errorCode, errorMsg). If the
     * config is off, it answers (false, null, null, null) and uploads an error trace. A cached
     * true answers at once; otherwise the SDK is queried again on each call.
     */
    fun checkCapacity(
        context: Context?,
        callback: (Boolean?, Boolean?, String?, String?) -> Unit
    ) {
        if(!isFingerConfigSupported()){
            PayLogUtil.logInfoWithTag(TAG, "checkCapacity#checkFingerConfigSupport: not support")
            callback(false, null, null, null)
            reportError("-1","FingerConfig not Support ")
            return
        }
        PayLogUtil.logInfoWithTag(TAG, "checkCapacity#supportPasskey:$supportPasskey")
        if (supportPasskey) {
            // The reported SDK support is "true" because only a cached positive result reaches
            // this branch.
            reportSupportStatus(true.toString(), supportPasskey.toString(), sensorSupport.toString())
            callback(true,supportSwitchPassPay, null, null)
        } else {
            checkCapacityCallback(context, object : ResultCallback<Boolean> {

                override fun onSuccess(result: Boolean?) {
                    // Both the sensor and the SDK capacity are needed: SDK true without a sensor
                    // gives false. supportSwitchPassPay has already been refreshed by
                    // checkAuthenticators before this callback runs.
                    supportPasskey = sensorSupport && result == true
                    reportSupportStatus(result.toString(), supportPasskey.toString(), sensorSupport.toString())
                    PayLogUtil.logInfoWithTag(TAG, "checkCapacity#onFidoSuccess:${result},sensorSupport:$sensorSupport,supportPasskey:$supportPasskey supportSwitchPassPay:$supportSwitchPassPay")
                    callback(supportPasskey, supportSwitchPassPay, null, null)
                }

                override fun onFailure(errorCode: Int, errorMsg: String?) {
                    // An SDK failure clears the cache, so the next checkCapacity queries the SDK
                    // again.
                    supportPasskey = false
                    PayLogUtil.logInfoWithTag(TAG, "checkCapacity#onFidoFailed:$errorCode $errorMsg")
                    reportError(errorCode.toString(), errorMsg ?: "")
                    callback(false, null, errorCode.toString(), errorMsg ?: "")
                }


            })
        }
    }

    /**
     * A fixed list with no cloud extension, unlike the two checks below; null or any other code
     * gives false.
     */
    fun isBlockedErrorCode(error: String?): Boolean {
        return error in listOf("523", "503")
    }

    /**
     * A new list is built on each call, starting from "512" and extended by the cloud
     * fingerLockCodes, so config changes apply at once; matching is exact string equality.
     */
    fun isFingerLockCode(error: String?): Boolean {
        val fingerSupportConfig = ConfigHelper.getCloudConfig()?.fingerSupportConfig
        return error in arrayListOf("512").apply {
            fingerSupportConfig?.fingerLockCodes?.let {
                if( it.isNotEmpty()){
                    this.addAll(it)
                }
            }
        }
    }

    /**
     * Same pattern as isFingerLockCode, but the extra codes come from the config root's
     * autoDeleteFingerCodes rather than fingerSupportConfig.
     */
    fun isAutoDeleteFingerCode(error: String?): Boolean {
        val cloudConfigInfo = ConfigHelper.getCloudConfig()
        return error in arrayListOf("511", "290").apply {
            cloudConfigInfo?.autoDeleteFingerCodes?.let {
                if( it.isNotEmpty()){
                    this.addAll(it)
                }
            }
        }
    }

    fun isFido2Supported(context: Context): Boolean {
        return Fido2Sdk.getInstance().isSupported(context)
    }

    /**
     * Sends start-auth with the caller's otaName, source and extra, and hands both the LiveData
     * and callback to AuthDataObserver; nothing is returned.
     */
    fun startFingerAuth(
        token: String,
        countryCode: String,
        callback: ((Resource<FingerStartAuthResponse>) -> Unit)?,
        otaName: String?,
        source: String?,
        extra: String?
    ) {
        val request = FingerStartAuthParam(
            token,
            countryCode,
            otaName,
            source,
            extra,
            PaymentPassUseCase().buildDeviceInfoParam()
        )
        val liveData = safeCenterApi.startFingerAuth(request)
        liveData.observeForever(AuthDataObserver(
            liveData,
            callback
        ))
    }

    /**
     * Ticket-based auth: the start response is handled by AuthStatusObserver, which receives this
     * use case, the activity and the caller's callbacks to carry the flow on.
     */
    fun startAuth(
        activity: Activity,
        token: String,
        countryCode: String,
        successCallbackFun: (result: FinishAuthResult) -> Unit,
        failCallbackFunc: (String, String, String) -> Unit,
        startFingerAuth: (() -> LiveData<Resource<FingerStartAuthResponse>>?)?,
        onResultCallback: ((Resource<FingerStartAuthResponse>?) -> Unit)?,
        otaName: String?,
        source: String?,
        extra: String?,
        recordStartAuth: ((result: Boolean) -> Unit)?
    ) {
        val request = FingerStartAuthParam(
            token,
            countryCode,
            otaName,
            source,
            extra,
            PaymentPassUseCase().buildDeviceInfoParam()
        )

        // A caller-supplied startFingerAuth that returns a LiveData takes precedence; only when it
        // is absent or returns null is request sent through safeCenterApi.
        val liveData = startFingerAuth?.invoke() ?: safeCenterApi.startFingerAuth(request)
        liveData.observeForever(
            AuthStatusObserver(
                liveData,
                onResultCallback,
                failCallbackFunc,
                recordStartAuth,
                this,
                activity,
                token,
                otaName,
                countryCode,
                source,
                successCallbackFun
            )
        )
    }

    /**
     * Parses the server's WebAuthn request as an auth request; a Fido2Exception is reported as
     * ERROR_PARSE with the exception text, and the SDK is not started.
     */
    internal fun executeFido2SdkAuth(
        activity: Activity,
        webAuthRequest: String?,
        onFidoSuccess: ((String?, String?) -> Unit)?,
        onFidoFailed: ((errorCode: String, errorMsg: String) -> Unit)?
    ) {
        PayLogUtil.logInfoWithTag(TAG, "executeFido2SdkAuth")
        val fido2Request: Fido2Request?
        try {
            fido2Request = Fido2Request.AuthRequestBuilder(webAuthRequest).build()
        } catch (e: Fido2Exception) {
            onFidoFailed?.invoke(ERROR_PARSE, "executeFido2SdkAuth parse param fail:$e")
            return
        }

        startFido2Auth(activity, fido2Request, onFidoSuccess, onFidoFailed)
    }

    /**
     * Registration runs behind CheckSafeHelper.checkSafeAndNotify, which gets both ticket request
     * wrappers and the result handler. When a start-reg LiveData arrives, onResult attaches
     * RegStatusObserver so the flow continues. Each reported check type is traced through
     * reportSafeCheck.
     */
    fun startReg(
        activity: Activity,
        token: String,
        countryCode: String,
        pTicket: String,
        regResultCallbackFun: ((Resource<FingerResultResponse>) -> Unit)?,
        devices : String? = null,
        otaName: String? = "PAY_SET"
    ) {
        val request = FingerStartRegParam(
            token,
            countryCode,
            devices,
            otaName,
            PaymentPassUseCase().buildDeviceInfoParam()
        )
        val onResult: (response: LiveData<Resource<FingerStartRegResponse>>) -> Unit = { response ->
            response.observeForever(
                RegStatusObserver(
                    response,
                    this,
                    activity,
                    token,
                    pTicket,
                    countryCode,
                    devices,
                    regResultCallbackFun
                )
            )
        }

        CheckSafeHelper.checkSafeAndNotify(
            activity,
            SafeCenterConfig("30007", "30006"),
            TicketRegRequest(request, this),
            SessionTicketRegRequest(request, this),
            onResult,
            RegResultHandler(regResultCallbackFun, this, request),
            { type: CheckSafeHelper.StaticType ->
                reportSafeCheck(request, type)
            }
        )

    }

    /**
     * Returns the delete LiveData unobserved; fTicket may be null and is passed through as is.
     */
    fun deleteFinger(fTicket: String?, countryCode: String) : LiveData<Resource<FingerDeleteResponse>>{
        val request = FingerDeleteParam(
            fTicket,
            countryCode,
                PaymentPassUseCase().buildDeviceInfoParam(),
        )
        return safeCenterApi.deleteFinger(request)
    }
    fun autoDeleteFinger(fTicket: String?, authData: String?, countryCode: String): LiveData<Resource<AutoDeleteFingerResponse>> {
        val request = AutoDeleteFingerParam(
            fTicket,
            authData,
            countryCode,
                PaymentPassUseCase().buildDeviceInfoParam()
        )
        return safeCenterApi.autoDeleteFinger(request)
    }

    /**
     * Uploads a trace carrying only the token (empty when null) and the country code; every other
     * field is empty and the last is "not_set".
     */
    internal fun reportSafeCheck(request : FingerStartRegParam,type : CheckSafeHelper.StaticType){
        CheckSafeHelper.uploadStaticTrace(type, request.token?:"", "", "", request.countryCode, "",
                "", "", "", "", "", "", "", "", "", "", "", "not_set"
        )
    }

    /**
     * Registration twin of executeFido2SdkAuth: uses RegRequestBuilder and reports a parse failure
     * as "-1" with only the exception message.
     */
    private fun executeFido2SdkReg(
        activity: Activity,
        webAuthRequest: String,
        onFidoSuccess: ((String?, String?) -> Unit)?,
        onFidoFailed: ((errorCode: String, errorMsg: String) -> Unit)?
    ) {
        PayLogUtil.logInfoWithTag(TAG, "executeFido2SdkReg")
        val fido2Request: Fido2Request
        try {
            fido2Request = Fido2Request.RegRequestBuilder(webAuthRequest).build()
        } catch (e: Fido2Exception) {
            onFidoFailed?.invoke("-1", "request param parse fail:${e.message}")
            return
        }
        startFido2Auth(activity, fido2Request, onFidoSuccess, onFidoFailed)

    }

    /**
     * Shared by registration and ticket-based auth. It launches Fido2Sdk through a
     * Fido2ResultCallback that receives this use case and both handlers.
     */
    private fun startFido2Auth(
        activity: Activity,
        fido2Request: Fido2Request,
        onFidoSuccess: ((String?, String?) -> Unit)?,
        onFidoFailed: ((errorCode: String, errorMsg: String) -> Unit)?
    ) {

        PayLogUtil.logInfoWithTag(TAG, "hasStartPasskey:${hasStartedPasskey.get()}")
        // Only one passkey request may run at a time
        if (hasStartedPasskey.get()) {
            onFidoFailed?.invoke("error_code_pass_key_repeat_request", "")
            return
        }
        // Set before execute. This method never clears it, so later calls fail with the repeat
        // code until hasStartedPasskey is set back to false.
        hasStartedPasskey.set(true)
        Fido2Sdk.getInstance().execute(activity,
            fido2Request,
            Fido2ResultCallback(this, onFidoSuccess, onFidoFailed))
    }

    /**
     * Chain: getAuthenticators reports the list to the checkAuthenticators wrapper, which updates
     * the switch flag and then reports capacity to callback.
     */
    private fun checkCapacityCallback(
        context: Context?,
        callback: ResultCallback<Boolean>
    ) {
        val fido2Sdk = Fido2Sdk.getInstance()
        fido2Sdk.getAuthenticators(
            context,
            checkAuthenticators(fido2Sdk, callback)
        )
    }

    /**
     * Uploads a FIDO failure event; checkCapacity uses it for both config refusal and SDK failure.
     */
    fun reportError(errorCode: String, message: String) {
        AutoTrace.get().upload(SafeCenterEventMaps.fidoFailedEvent(errorCode, message))
    }

    /**
     * All three values are sent as strings, for example "true", "false", "true".
     */
    fun reportSupportStatus(support: String, supportPasskey: String, sensorSupport: String) {
        AutoTrace.get()
                .upload(SafeCenterEventMaps.fidoSuccessEvent(support, supportPasskey, sensorSupport))
    }

    /**
     * Fills FingerFinishAuthParam in the order initTicket, fTicket, checkType, paymentToken,
     * authCode, ntFactor, mkHandle. These are the positions requestAuthCode fills with
     * verifyToken, pstToken, safeParam, header, signData, countryCode and devices.
     */
    internal fun buildAuthCodeRequest(
        initTicket: String,
        fTicket: String,
        checkType: String,
        paymentToken: String,
        authCode: String,
        ntFactor: String,
        mkHandle: String,
    ): LiveData<Resource<FingerResultResponse>> {
        return safeCenterApi.queryFingerAuthResult(
            FingerFinishAuthParam(
                initTicket,
                fTicket,
                checkType,
                paymentToken,
                authCode,
                ntFactor,
                mkHandle,
                PaymentPassUseCase().buildDeviceInfoParam()
            )
        )
    }

    /**
     * Builds the finish-registration request, including the device info, and returns the LiveData
     * for the caller to observe.
     */
    private fun buildAuthParamRequest(
        token: String,
        fTicket: String,
        initTicket: String,
        authData: String,
        authParam: AuthInfoParam,
        countryCode: String,
        devices: String?,
    ): LiveData<Resource<FingerResultResponse>> {
        val request = FingerFinishRegParam(
            token,
            fTicket,
            initTicket,
            authData,
            authParam,
            countryCode,
            devices,
            PaymentPassUseCase().buildDeviceInfoParam()
        )
        return safeCenterApi.queryFingerResult(request)
    }

    /**
     * Continues registration from a start-reg response. If it holds a webAuthRequest, SDK
     * registration runs, and its two result strings are posted as initTicket and authData. They go
     * with the start's fTicket and an AuthInfoParam of pTicket plus the device guid and ouid.
     * Without a webAuthRequest it reports "-1".
     */
    internal fun startRegImpl(
        response: Resource<FingerStartRegResponse>,
        activity: Activity,
        token: String,
        pTicket: String,
        countryCode: String,
        devices: String?,
        regResultCallbackFun: ((Resource<FingerResultResponse>) -> Unit)?
    ) {
        val webAuthRequest = response.data?.webAuthRequest
        webAuthRequest?.let { request ->
            executeFido2SdkReg(
                activity,
                request,
                { initTicket: String?, authData: String? ->
                    val liveData = buildAuthParamRequest(
                        token,
                        response.data?.fTicket ?: "",
                        initTicket ?: "",
                        authData ?: "",
                        AuthInfoParam(
                            pTicket,
                            SafeParam(
                                guid = DeviceInfoHelper.instance.getGuid(),
                                ouid = DeviceInfoHelper.instance.getOuid()
                            )
                        ),
                        countryCode,
                        devices
                    )
                    // RegResultObserver receives the LiveData and the caller's callback, so the
                    // server's finish result reaches regResultCallbackFun.
                    liveData.observeForever(
                        RegResultObserver(
                            liveData,
                            regResultCallbackFun
                        )
                    )
                },
                { errorCode: String, errorMsg: String ->
                    PayLogUtil.logErrorWithTag(TAG, errorMsg)
                    // SDK failures are wrapped as an error Resource carrying the SDK code, so the
                    // caller gets one callback type for server and SDK outcomes.
                    regResultCallbackFun?.invoke(
                        Resource.errorWithCode(
                            errorCode,
                            errorMsg,
                            null
                        )
                    )
                }
            )
            return
        }
        PayLogUtil.logErrorWithTag(TAG, "startReg fail webAuthRequest is null")
        regResultCallbackFun?.invoke(
            Resource.errorWithCode(
                "-1",
                "startReg fail webAuthRequest is null"
            )
        )
    }

    /**
     * Process-wide state shared by all PasskeyUseCase instances.
     */
    companion object {
        private const val TAG = "PasskeyUseCase"

        /**
         * Claimed by the first startAuth overload and cleared by executePasskey's callbacks;
         * exposed to Java as a static.
         */
        @JvmStatic
        val sGlobalStartedFlag = AtomicBoolean(false)

        /**
         * Readable mirror of supportSwitchPassPay; false until setSupportSwitchPassPay runs.
         */
        var SUPPORT_SWITCH_PASS_PAY = false
            private set

        @JvmStatic
        fun getGlobalStartedFlag(): AtomicBoolean = sGlobalStartedFlag

        @JvmStatic
        fun setSupportSwitchPassPay(support: Boolean) {
            SUPPORT_SWITCH_PASS_PAY = support
            supportSwitchPassPay = support
        }


        private const val ERROR_PARSE = "-1"

        /**
         * Separate from sGlobalStartedFlag; it guards only runs started through startFido2Auth.
         */
        internal val hasStartedPasskey = AtomicBoolean(false)

        /**
         * Once true, checkCapacity answers without querying the SDK; an SDK failure resets it.
         */
        @Volatile
        private var supportPasskey = false

        /**
         * Null until checkAuthenticators parses a version, so checkCapacity may report null for
         * switch support.
         */
        @Volatile
        private var supportSwitchPassPay : Boolean? = null
    }
}
