package com.oplus.pay.safe.usecase

import android.app.Activity
import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import androidx.biometric.BiometricManager
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.lifecycle.LiveData
import app.analytics.SafeCenterEventMaps
import app.appinfo.AppInfo
import app.pay.param.AutoDeleteFingerParam
import app.pay.param.FingerDeleteParam
import app.pay.param.FingerFinishAuthParam
import app.pay.param.FingerFinishRegParam
import app.pay.param.FingerStartAuthParam
import app.pay.param.FingerStartRegParam
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.safe.CheckSafeHelper
import com.oplus.pay.safe.model.request.AuthInfoParam
import com.oplus.pay.safe.model.request.SafeParam
import com.oplus.pay.safe.model.response.AutoDeleteFingerResponse
import com.oplus.pay.safe.model.response.FingerDeleteResponse
import com.oplus.pay.safe.model.response.FingerResultResponse
import com.oplus.pay.safe.model.response.FingerStartAuthResponse
import com.oplus.pay.safe.model.response.FingerStartRegResponse
import com.oplus.pay.safe.model.response.FinishAuthResult
import com.oplus.pay.safe.repository.SafeCenterApi
import com.normelia.fido2sdk.Fido2Exception
import com.normelia.fido2sdk.Fido2Sdk
import com.platform.usercenter.trace.rumtime.AutoTrace
import pay.model.SafeCenterConfig
import fido2.Fido2Request
import fido2.ResultCallback
import java.util.concurrent.atomic.AtomicBoolean

class PasskeyUseCase {

    private val repository by lazy {
        SafeCenterApi()
    }

    /**
     * Computed once per instance. Any Throwable from the fingerprint service lookup is logged and
     * counts as "no sensor", so capability checks still complete.
     */
    private val sensorSupport by lazy {
        try {
            hasFingerprintHardware(AppContext.getAppContext())
        } catch (e: Throwable) {
            PayLogUtil.logErrorWithTag(TAG, e.message.toString())
            false
        }
    }

    private fun hasFingerprintHardware(context: Context): Boolean {
        // On M and above, a missing or non-FingerprintManager service yields false rather than
        // throwing.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            (context.getSystemService(Context.FINGERPRINT_SERVICE) as? FingerprintManager)?.isHardwareDetected ?: false
        } else {
            FingerprintManagerCompat.from(context).isHardwareDetected
        }
    }

    /**
     * The two branches answer different questions. On M and above, only "strong biometric exists
     * but none enrolled" is true. Below M, any result other than success is true, including
     * missing hardware.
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

    private fun isFingerConfigSupported() : Boolean{
        val cloudConfigInfo = ConfigHelper.instance.cloudConfigInfo()
        val fingerSupportConfig = cloudConfigInfo?.fingerSupportConfig
        // A non-null allSwitch overrides the per-app list entirely, so false disables finger
        // payment even if this app is not listed.
        if(fingerSupportConfig?.allSwitch != null){
            return fingerSupportConfig.allSwitch!!
        }
        // Without a cloud config or a matching package entry, finger payment is allowed by
        // default.
        fingerSupportConfig?.offFingerAppInfo?.forEach { it ->
            if (it?.pkgName == AppContext.getAppContext().packageName) {
                // Finger payment stays on unless this app version is listed as switched off
                val codes = it?.codes ?: return true
                return codes.indexOf(AppInfo.instance.getVersionCode(AppContext.getAppContext())) == -1
            }
        }

        return true
    }

    /**
     * The callback receives (supported, switch flag, error code, error message). The error fields
     * are only filled on SDK failure; the switch flag is null on every failure path.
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
        // supportPasskey lives in the companion, so after one positive check every instance skips
        // the SDK query until a failure resets it.
        if (supportPasskey) {
            reportSupportStatus(true.toString(), supportPasskey.toString(), sensorSupport.toString())
            callback(true,supportSwitchPassPay, null, null)
        } else {
            checkCapacityCallback(context, object : ResultCallback<Boolean> {

                override fun onSuccess(result: Boolean?) {
                    // Needs both a sensor and an explicit true from the SDK; a null result counts
                    // as unsupported.
                    supportPasskey = sensorSupport && result == true
                    reportSupportStatus(result.toString(), supportPasskey.toString(), sensorSupport.toString())
                    PayLogUtil.logInfoWithTag(TAG, "checkCapacity#onFidoSuccess:${result},sensorSupport:$sensorSupport,supportPasskey:$supportPasskey supportSwitchPassPay:$supportSwitchPassPay")
                    callback(supportPasskey, supportSwitchPassPay, null, null)
                }

                override fun onFailure(errorCode: Int, errorMsg: String?) {
                    // A failure clears the cached flag, so the next call queries the SDK again.
                    supportPasskey = false
                    PayLogUtil.logInfoWithTag(TAG, "checkCapacity#onFidoFailed:$errorCode $errorMsg")
                    reportError(errorCode.toString(), errorMsg ?: "")
                    callback(false, null, errorCode.toString(), errorMsg ?: "")
                }


            })
        }
    }

    fun isBlockedErrorCode(error: String?): Boolean {
        return error in listOf("523", "503")
    }

    /**
     * A new list is built on each call: "512" always counts, and the cloud codes are added to it,
     * so config changes apply without a restart.
     */
    fun isFingerLockCode(error: String?): Boolean {
        val fingerSupportConfig = ConfigHelper.instance.cloudConfigInfo()?.fingerSupportConfig
        return error in arrayListOf("512").apply {
            fingerSupportConfig?.fingerLockCodes?.let {
                if( it.isNotEmpty()){
                    this.addAll(it)
                }
            }
        }
    }

    fun isAutoDeleteFingerCode(error: String?): Boolean {
        val cloudConfigInfo = ConfigHelper.instance.cloudConfigInfo()
        // As with lock codes, "511" and "290" always count, and cloud codes only extend the list.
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
        val liveData = repository.startFingerAuth(request)
        liveData.observeForever(AuthDataObserver(
            liveData,
            callback
        ))
    }

    fun startAuth(
        activity: Activity,
        token: String,
        countryCode: String,
        successCallbackFun: (result: FinishAuthResult) -> Unit,
        failCallbackFunc: (String, String, String) -> Unit,
        startFingerAuth: (() -> LiveData<Resource<FingerStartAuthResponse>>)?,
        onResultCallback: ((Resource<FingerStartAuthResponse>) -> Unit)?,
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

        // A supplied startFingerAuth source takes precedence; the request built above is then not
        // sent.
        val liveData = startFingerAuth?.invoke() ?: repository.startFingerAuth(request)
        liveData.observeForever(
            StartAuthObserver(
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

    private fun executeFido2SdkAuth(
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
            // ERROR_PARSE is "-1", the same code the registration parse failure reports.
            onFidoFailed?.invoke(ERROR_PARSE, "executeFido2SdkAuth parse param fail:$e")
            return
        }

        startFido2Auth(activity, fido2Request, onFidoSuccess, onFidoFailed)
    }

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
        // Runs with the LiveData produced by the safe-check flow; the observer continues
        // registration with the same token, ticket and devices.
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

        CheckSafeHelper.instance.checkSafeAndNotify(
            activity,
            SafeCenterConfig("30007", "30006"),
            StartRegRequestAction(request, this),
            StartRegVerifyAction(request, this),
            onResult,
            StartRegFailureAction(regResultCallbackFun, this, request),
            { type: CheckSafeHelper.StaticType ->
                reportSafeCheck(request, type)
            }
        )

    }

    fun deleteFinger(fTicket: String?, countryCode: String) : LiveData<Resource<FingerDeleteResponse>>{
        val request = FingerDeleteParam(
            fTicket,
            countryCode,
                PaymentPassUseCase().buildDeviceInfoParam(),
        )
        return repository.deleteFinger(request)
    }
    fun autoDeleteFinger(fTicket: String?, authData: String?, countryCode: String): LiveData<Resource<AutoDeleteFingerResponse>> {
        val request = AutoDeleteFingerParam(
            fTicket,
            authData,
            countryCode,
                PaymentPassUseCase().buildDeviceInfoParam()
        )
        return repository.autoDeleteFinger(request)
    }

    private fun reportSafeCheck(request : FingerStartRegParam,type : CheckSafeHelper.StaticType){
        // A null token is sent as an empty string. The remaining trace fields are left empty apart
        // from the final "not_set".
        CheckSafeHelper.instance.uploadStaticTrace(type, request.token?:"", "", "", request.countryCode, "",
                "", "", "", "", "", "", "", "", "", "", "", "not_set"
        )
    }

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
        // Registration goes through the same single-request guard as authentication, so a pending
        // auth also blocks a registration.
        startFido2Auth(activity, fido2Request, onFidoSuccess, onFidoFailed)

    }

    private fun startFido2Auth(
        activity: Activity,
        fido2Request: Fido2Request,
        onFidoSuccess: ((String?, String?) -> Unit)?,
        onFidoFailed: ((errorCode: String, errorMsg: String) -> Unit)?
    ) {

        // The flag is in the companion, so it blocks concurrent passkey requests across all
        // instances, not just this one.
        PayLogUtil.logInfoWithTag(TAG, "hasStartPasskey:${hasStartedPasskey.get()}")
        // Only one passkey request may run at a time
        if (hasStartedPasskey.get()) {
            // A repeated request fails with a fixed code and an empty message, and the SDK is not
            // called.
            onFidoFailed?.invoke("error_code_pass_key_repeat_request", "")
            return
        }
        hasStartedPasskey.set(true)
        Fido2Sdk.getInstance().execute(activity,
            fido2Request,
            Fido2ResultCallback(onFidoSuccess, onFidoFailed))
    }

    private fun checkCapacityCallback(
        context: Context?,
        callback: ResultCallback<Boolean>
    ) {
        val fido2Sdk = Fido2Sdk.getInstance()
        // The SDK reports back through FidoCapacityCallback; checkCapacity updates its cached flag
        // only when that callback fires.
        fido2Sdk.getAuthenticators(
            context,
            FidoCapacityCallback(fido2Sdk, callback)
        )
    }

    fun reportError(errorCode: String, message: String) {
        AutoTrace.get().upload(SafeCenterEventMaps.fidoFailedEvent(errorCode, message))
    }

    fun reportSupportStatus(support: String, supportPasskey: String, sensorSupport: String) {
        AutoTrace.get()
                .upload(SafeCenterEventMaps.fidoSuccessEvent(support, supportPasskey, sensorSupport))
    }

    private fun buildAuthCodeRequest(
        initTicket: String,
        fTicket: String,
        checkType: String,
        paymentToken: String,
        authCode: String,
        ntFactor: String,
        mkHandle: String,
    ): LiveData<Resource<FingerResultResponse>> {
        return repository.queryFingerAuthResult(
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
        return repository.queryFingerResult(request)
    }

    private fun startRegImpl(
        response: Resource<FingerStartRegResponse>,
        activity: Activity,
        token: String,
        pTicket: String,
        countryCode: String,
        devices: String?,
        regResultCallbackFun: ((Resource<FingerResultResponse>) -> Unit)?
    ) {
        // Without webAuthRequest the SDK is never started; the caller gets a "-1" error instead.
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
                                uuid = DeviceInfoHelper.instance.deviceId(),
                                segmentId = DeviceInfoHelper.instance.deviceModel()
                            )
                        ),
                        countryCode,
                        devices
                    )
                    liveData.observeForever(
                        RegResultObserver(
                            liveData,
                            regResultCallbackFun
                        )
                    )
                },
                { errorCode: String, errorMsg: String ->
                    PayLogUtil.logErrorWithTag(TAG, errorMsg)
                    // SDK-side failures, including parse errors and repeated requests, reach the
                    // caller as an error Resource carrying the SDK's code.
                    regResultCallbackFun?.invoke(
                        Resource.errorWithCode(
                            errorCode,
                            errorMsg,
                            null
                        )
                    )
                }
            )
            // Returning here keeps the null-request error below from being sent after the SDK path
            // was taken.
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

    companion object {

        private const val TAG = "PasskeyUseCase"
        private const val ERROR_PARSE = "-1"

        /**
         * Companion state is process-wide and shared by every PasskeyUseCase instance.
         */
        private val hasStartedPasskey = AtomicBoolean(false)

        @Volatile
        private var supportPasskey = false

        @Volatile
        private var supportSwitchPassPay : Boolean? = null
    }
}
