package com.oplus.pay.safe.usecase

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import callback.ResultCallback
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

class PasskeyUseCase {

    private val repository by lazy { SafeCenterRepository() }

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
        // initAuthData adds its own observer, so updateAuthResultFunc receives the start result
        // alongside this observer.
        val response = initAuthData(token, appId, countryCode, devices, updateAuthResultFunc)
        response.observeForever(object : Observer<Resource<FingerStartAuthResponse>?> {
            override fun onChanged(result: Resource<FingerStartAuthResponse>?) {
                when (result?.status) {
                    Status.SUCCESS -> {
                        // The observer is detached before the flag check, so another SUCCESS
                        // emission cannot start a second FIDO request.
                        response.removeObserver(this)
                        // Only one passkey flow runs at a time. The flag is cleared only by the
                        // callbacks that executePasskey builds, so a flow whose fidoRequest never
                        // calls back keeps later starts returning here.
                        if (sGlobalStartedFlag.getAndSet(true)) {
                            PayLogUtil.logInfoWithTag(TAG, "is loading, return this time")
                            return
                        }
                        result.let {
                            // The FIDO credentials JSON is sent as the header. Null values are
                            // sent as empty strings.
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
                                                // The ticket is empty when the start response
                                                // carried no fgpTicket.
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
                                                    // The start result is cleared with null before the
                                                    // downgrade is reported. The return keeps the
                                                    // generic failure from also firing.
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
                            val failFunc: (String, String) -> Unit = { code, msg ->
                                PayLogUtil.logErrorWithTag(TAG, "failCallbackFunc#code:$code msg:$msg")
                                failCallbackFunc(code, msg, it.data?.fgpTicket)
                            }
                            // The FIDO operation's outcome goes through the callback built by
                            // executePasskey, which also clears the started flag.
                            fidoRequest(executePasskey(successFunc, failFunc))
                        }
                    }
                    // An error from the start request only ends observation. Neither success nor
                    // fail callback is invoked for it.
                    Status.ERROR -> response.removeObserver(this)
                    else -> {}
                }
            }
        })
    }

    fun initAuthData(
        token: String,
        appId: String,
        countryCode: String,
        devices: String,
        updateAuthResultFunc: ((Resource<FingerStartAuthResponse>?) -> Unit)?
    ): LiveData<Resource<FingerStartAuthResponse>> {
        val service = appId
        val data = repository.startAuthFinger(token, service, countryCode, devices)
        // The observer stays attached for statuses other than SUCCESS and ERROR, and detaches on
        // the first final one.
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

    fun checkAuthenticators(
        sdk: Fido2Sdk,
        callback: ResultCallback<Boolean>
    ): ResultCallback<List<Authenticator>?> {
        return object : ResultCallback<List<Authenticator>?> {
            override fun onSuccess(response: List<Authenticator>?) {
                val support = sdk.h(Fido2Sdk.AuthenticatorCapacity.PLATFORM_DEVICE, 210, response)
                runCatching {
                    // The version is read from the first authenticator, and a null list or missing
                    // value becomes 0. An empty list or a non-numeric value throws into onFailure,
                    // which leaves SUPPORT_SWITCH_PASS_PAY unchanged.
                    val fidoVer = (response?.get(0)?.b() ?: "0").toInt()
                    val excludeFidoVerList =
                        ConfigHelper.getCloudConfigInfo()?.fingerSupportConfig?.excludeFidoVerList
                    // A null list excludes nothing. Entries are compared as strings, so with the
                    // list ["212"], version 212 gives notHit false.
                    val notHit = excludeFidoVerList == null || excludeFidoVerList.indexOf(fidoVer.toString()) == -1
                    PayLogUtil.logInfoWithTag(TAG, "$fidoVer notHit:$notHit")
                    // For example, 211 that is not excluded gives true, while 210 gives false.
                    setSupportSwitchPassPay(fidoVer >= 211 && notHit)
                }.onFailure {
                    PayLogUtil.logErrorWithTag(TAG, "fidoVer:" + it.message)
                }
                // Support from the SDK check is reported even when the version step failed.
                callback.onSuccess(support)
            }

            override fun onFailure(code: Int, message: String) {
                callback.onFailure(code, message)
            }
        }
    }

    fun executePasskey(
        successCallbackFunc: ((String?, String?) -> Unit)?,
        failCallbackFunc: ((String, String) -> Unit)?
    ): ResultCallback<Fido2Response> {
        return object : ResultCallback<Fido2Response> {
            override fun onSuccess(response: Fido2Response) {
                PayLogUtil.logInfoWithTag(TAG, "onFidoSuccess")
                // The flag is cleared before parsing, so the success, null-credentials and
                // JSON-failure paths all release it.
                sGlobalStartedFlag.set(false)
                runCatching {
                    val credentials = response.a()
                    if (credentials != null) {
                        val credentialsObj = JSONObject()
                        credentialsObj.put("id", credentials.b())
                        credentialsObj.put("type", credentials.d())
                        // The response and extension strings must be JSON objects. Malformed text
                        // throws and is reported as "-1" "JSONException".
                        credentials.c()?.let { credentialsObj.put("response", JSONObject(it)) }
                        credentials.a()?.let { credentialsObj.put("extensionsOutputs", JSONObject(it)) }
                        val signData = response.b()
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
                failCallbackFunc?.invoke(code.toString(), msg ?: "")
            }
        }
    }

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
        val data = repository.payAuthFinger(payed, encToken, reqData, header, signData, countryCode, devices)
        return data
    }

    companion object {
        private const val TAG = "PasskeyUseCase"

        @JvmStatic
        val sGlobalStartedFlag = AtomicBoolean(false)

        /**
         * This is written only by checkAuthenticators and stays false until a version check
         * succeeds.
         */
        var SUPPORT_SWITCH_PASS_PAY = false
            private set

        @JvmStatic
        fun getGlobalStartedFlag(): AtomicBoolean = sGlobalStartedFlag

        @JvmStatic
        fun setSupportSwitchPassPay(support: Boolean) {
            SUPPORT_SWITCH_PASS_PAY = support
        }
    }
}
