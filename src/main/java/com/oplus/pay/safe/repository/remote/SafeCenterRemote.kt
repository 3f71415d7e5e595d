/*
 * Sends the payment-password and fingerprint requests of the safe-center flow to the server and
 * returns each result as LiveData. Each public method of SafeCenterRemote builds a new
 * NoCacheBoundResource object from a private factory. That object's createCall copies fields of
 * the caller's param into a request object and calls the matching FingerprintPassApi method,
 * passing param.countryCode as the second argument. The API proxy is created lazily once per
 * SafeCenterRemote and shared by every request; no other state is kept between calls.
 */
package com.oplus.pay.safe.repository.remote

import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.net.repository.NoCacheBoundResource
import com.oplus.pay.net.response.ApiResponse
import com.oplus.webcontainer.net.response.SuccessResponse
import com.oplus.pay.safe.model.request.AuthInfo
import com.oplus.pay.safe.model.request.AutoDeleteFingerRequest
import com.oplus.pay.safe.model.request.FingerDeleteRequest
import com.oplus.pay.safe.model.request.FingerFinishAuthRequest
import com.oplus.pay.safe.model.request.FingerFinishRegRequest
import com.oplus.pay.safe.model.request.FingerStartAuthRequest
import com.oplus.pay.safe.model.request.FingerStartRegRequest
import com.oplus.pay.safe.model.request.PassAndFingerStatusRequest
import com.oplus.pay.safe.model.request.PassAuthStartRequest
import com.oplus.pay.safe.model.request.PassSettingStartRequest
import com.oplus.pay.safe.model.request.PaymentPassAuthFinishRequest
import com.oplus.pay.safe.model.request.PaymentPassFinishRequest
import com.oplus.pay.safe.model.request.PaymentPassResetFinishRequest
import com.oplus.pay.safe.model.request.PaymentPassUpdateFinishRequest
import com.oplus.pay.safe.model.request.RealNameParam
import com.oplus.pay.safe.model.response.AutoDeleteFingerResponse
import com.oplus.pay.safe.model.response.FingerDeleteResponse
import com.oplus.pay.safe.model.response.FingerResultResponse
import com.oplus.pay.safe.model.response.FingerStartAuthResponse
import com.oplus.pay.safe.model.response.FingerStartRegResponse
import com.oplus.pay.safe.model.response.PassAndFingerStatusResponse
import com.oplus.pay.safe.model.response.PassResultResponse
import com.oplus.pay.safe.model.response.PassStartSettingResponse
import com.oplus.pay.safe.model.response.PaymentPassResetResponse
import com.oplus.pay.safe.model.response.PaymentPassResultResponse
import com.oplus.pay.safe.model.response.PaymentPassUpdateResponse
import safe.FingerprintPassApi
import app.pay.param.AutoDeleteFingerParam
import app.pay.param.FingerDeleteParam
import app.pay.param.FingerFinishAuthParam
import app.pay.param.FingerFinishRegParam
import app.pay.param.FingerStartAuthParam
import app.pay.param.FingerStartRegParam
import app.pay.param.PassAndFingerStatusParam
import app.pay.param.PassSettingStartParam
import app.pay.param.PaymentPassAuthFinishParam
import app.pay.param.PaymentPassAuthStartParam
import app.pay.param.PaymentPassFinishParam
import app.pay.param.PaymentPassResetFinishParam
import app.pay.param.PaymentPassUpdateFinishParam
import net2.NetClientFactory
import json.GsonHolder

/**
 * Implements SafeRemoteService without constructor arguments; every public method passes this as
 * remote, so all network traffic goes through the same safeCenterApi.
 */
class SafeCenterRemote : SafeRemoteService {

    /**
     * Kotlin's default lazy is synchronized, so the Retrofit proxy for FingerprintPassApi is built
     * once, on the first createCall, even if several requests start on different threads.
     */
    private val safeCenterApi by lazy { NetClientFactory.getRetrofit().create(FingerprintPassApi::class.java) }

    /**
     * Reaches finishPassUpdate; unlike reset and create, this request also carries an AuthInfo
     * built from param.authInfo.
     */
    override fun updatePaymentPass(param: PaymentPassUpdateFinishParam): LiveData<Resource<SuccessResponse<PaymentPassUpdateResponse>>> {
        return PaymentPassUpdateFinishCall(param, this).asLiveData()
    }

    /**
     * Reaches finishPaymentPassAuth, so despite the name this completes a password verification
     * and returns PaymentPassResultResponse.
     */
    override fun getPaymentPassResult(param: PaymentPassAuthFinishParam): LiveData<Resource<SuccessResponse<PaymentPassResultResponse>>> {
        return PaymentPassAuthFinishCall(param, this).asLiveData()
    }

    /**
     * Names cross here: startPassSetting uses PassAuthStartCall and the startPassAuth endpoint,
     * while startPassModify below is the one that reaches safeCenterApi.startPassSetting.
     */
    override fun startPassSetting(param: PaymentPassAuthStartParam): LiveData<Resource<SuccessResponse<PassStartSettingResponse>>> {
        return PassAuthStartCall(param, this).asLiveData()
    }

    /**
     * Reaches finishPassReset with the same four fields that creation sends, but through a
     * separate endpoint and response type.
     */
    override fun resetPaymentPass(param: PaymentPassResetFinishParam): LiveData<Resource<SuccessResponse<PaymentPassResetResponse>>> {
        return PaymentPassResetFinishCall(param, this).asLiveData()
    }

    /**
     * 支付密码新建流程
     */
    override fun getPassResult(param: PaymentPassFinishParam): LiveData<Resource<SuccessResponse<PassResultResponse>>> {
        // Ends in finishPassCreate; the response type is PassResultResponse, not the
        // PaymentPassResultResponse of verification.
        return PaymentPassFinishCall(param, this).asLiveData()
    }

    /**
     * Takes PassSettingStartParam and reaches the startPassSetting endpoint, sharing
     * PassStartSettingResponse with startPassSetting above.
     */
    override fun startPassModify(param: PassSettingStartParam): LiveData<Resource<SuccessResponse<PassStartSettingResponse>>> {
        return PassSettingStartCall(param, this).asLiveData()
    }

    /**
     * Only token and deviceInfo are sent, so no fingerprint ticket is needed to delete.
     */
    override fun deleteFinger(param: FingerDeleteParam): LiveData<Resource<SuccessResponse<FingerDeleteResponse>>> {
        return FingerDeleteCall(param, this).asLiveData()
    }

    /**
     * Differs from deleteFinger by also sending fgpTicket, and hits autoDeleteFingerprint.
     */
    override fun autoDeleteFinger(param: AutoDeleteFingerParam): LiveData<Resource<SuccessResponse<AutoDeleteFingerResponse>>> {
        return AutoDeleteFingerCall(param, this).asLiveData()
    }

    /**
     * Finishes fingerprint authentication via finishFingerprintAuth; shares FingerResultResponse
     * with getFingerResult, so callers cannot tell the two apart by type.
     */
    override fun getFingerResultStatus(param: FingerFinishAuthParam): LiveData<Resource<SuccessResponse<FingerResultResponse>>> {
        return FingerFinishAuthCall(param, this).asLiveData()
    }

    /**
     * Finishes fingerprint registration via finishFingerprintReg, the counterpart of
     * startFingerReg.
     */
    override fun getFingerResult(param: FingerFinishRegParam): LiveData<Resource<SuccessResponse<FingerResultResponse>>> {
        return FingerFinishRegCall(param, this).asLiveData()
    }

    /**
     * Queries the password and fingerprint state with only token and deviceInfo.
     */
    override fun getPassAndFingerStatus(param: PassAndFingerStatusParam): LiveData<Resource<SuccessResponse<PassAndFingerStatusResponse>>> {
        return PassAndFingerStatusCall(param, this).asLiveData()
    }

    /**
     * Starts fingerprint authentication; the FingerStartAuthResponse is the first step before
     * getFingerResultStatus.
     */
    override fun startFingerAuth(param: FingerStartAuthParam): LiveData<Resource<SuccessResponse<FingerStartAuthResponse>>> {
        return FingerStartAuthCall(param, this).asLiveData()
    }

    /**
     * Starts fingerprint registration; the FingerStartRegResponse is the first step before
     * getFingerResult.
     */
    override fun startFingerReg(param: FingerStartRegParam): LiveData<Resource<SuccessResponse<FingerStartRegResponse>>> {
        return FingerStartRegCall(param, this).asLiveData()
    }

    /**
     * 支付密码更新
     */
    private fun PaymentPassUpdateFinishCall(param: PaymentPassUpdateFinishParam, remote: SafeCenterRemote) =
        object : NoCacheBoundResource<SuccessResponse<PaymentPassUpdateResponse>>() {
        // Builds the update request: pwdTicket appears twice, once inside AuthInfo from
        // param.authInfo and once at top level from param.pwdTicket, and both are forwarded.
        override fun createCall(): LiveData<ApiResponse<SuccessResponse<PaymentPassUpdateResponse>>> {
            // An object, not a class with properties: NoCacheBoundResource calls createCall from its
            // constructor, when the captured param and remote are already set.
            return remote.safeCenterApi.finishPassUpdate(
                PaymentPassUpdateFinishRequest(
                    token = param.token,
                    ciphertext = param.ciphertext,
                    authInfo = AuthInfo(
                        pwdTicket = param.authInfo.pwdTicket,
                        safeParam = param.authInfo.safeParam?.let {
                            // A null safeParam stays null in AuthInfo, whereas FingerFinishRegCall
                            // turns it into an empty string; param.authInfo itself is read without
                            // a null check.
                            GsonHolder.toJson(it)
                        }),
                    pwdTicket = param.pwdTicket,
                    deviceInfo = param.deviceInfo),
                param.countryCode)
        }
    }

    private fun PaymentPassResetFinishCall(param: PaymentPassResetFinishParam, remote: SafeCenterRemote) =
        object : NoCacheBoundResource<SuccessResponse<PaymentPassResetResponse>>() {
        override fun createCall(): LiveData<ApiResponse<SuccessResponse<PaymentPassResetResponse>>> {
            // The reset request has no authInfo or safeParam, only token, ciphertext, pwdTicket
            // and deviceInfo.
            return remote.safeCenterApi.finishPassReset(
                PaymentPassResetFinishRequest(
                    token = param.token,
                    ciphertext = param.ciphertext,
                    pwdTicket = param.pwdTicket,
                    deviceInfo = param.deviceInfo), param.countryCode)
        }
    }

    /**
     * 密码开始设置
     */
    private fun PassAuthStartCall(param: PaymentPassAuthStartParam, remote: SafeCenterRemote) =
        object : NoCacheBoundResource<SuccessResponse<PassStartSettingResponse>>() {
        override fun createCall(): LiveData<ApiResponse<SuccessResponse<PassStartSettingResponse>>> {
            // Forwards safeParam unchanged, with no JSON conversion, unlike the update and
            // fingerprint-registration requests.
            return remote.safeCenterApi.startPassAuth(
                PassAuthStartRequest(
                    token = param.token,
                    safeParam = param.safeParam,
                    realnameParam = param.realNameTicket?.takeIf { it.isNotEmpty() }?.let {
                        // Built only for a non-null, non-empty realNameTicket: for example ""
                        // fails takeIf and null stops the chain, so realnameParam is null and
                        // appId and businessId are not sent at all.
                        RealNameParam(
                            ticketNo = it,
                            appId = param.appId,
                            businessId = param.businessId)
                    },
                    deviceInfo = param.deviceInfo), param.countryCode)
        }
    }

    /**
     * 支付密码验证
     */
    private fun PaymentPassAuthFinishCall(param: PaymentPassAuthFinishParam, remote: SafeCenterRemote) =
        object : NoCacheBoundResource<SuccessResponse<PaymentPassResultResponse>>() {
        override fun createCall(): LiveData<ApiResponse<SuccessResponse<PaymentPassResultResponse>>> {
            // This is the only request in the class that carries a signature field, taken
            // unchanged from param.
            return remote.safeCenterApi.finishPaymentPassAuth(
                PaymentPassAuthFinishRequest(
                    token = param.token,
                    safeParam = param.safeParam,
                    pwdTicket = param.pwdTicket,
                    signature = param.signature,
                    deviceInfo = param.deviceInfo), param.countryCode)
        }

    }

    private fun PassSettingStartCall(param: PassSettingStartParam, remote: SafeCenterRemote) =
        object : NoCacheBoundResource<SuccessResponse<PassStartSettingResponse>>() {
        override fun createCall(): LiveData<ApiResponse<SuccessResponse<PassStartSettingResponse>>> {
            // Besides the real-name block, action, keyId, fingerprintTicket and captchaTicket are
            // passed through as they are, with no defaults applied.
            return remote.safeCenterApi.startPassSetting(
                PassSettingStartRequest(
                    entryScene = param.entryScene,
                    token = param.token,
                    realnameParam = param.realNameTicket?.takeIf { it.isNotEmpty() }?.let {
                        // Same rule as in PassAuthStartCall: an empty or null realNameTicket drops
                        // the whole RealNameParam, including appId and businessId.
                        RealNameParam(
                            ticketNo = it,
                            appId = param.appId,
                            businessId = param.businessId)
                    },
                    deviceInfo = param.deviceInfo,
                    action = param.action,
                    keyId = param.keyId,
                    fingerprintTicket = param.fingerprintTicket,
                    captchaTicket = param.captchaTicket), param.countryCode)
        }
    }


    /**
     * 支付密码新建，最后一步支付密码设置
     */
    private fun PaymentPassFinishCall(param: PaymentPassFinishParam, remote: SafeCenterRemote) =
        object : NoCacheBoundResource<SuccessResponse<PassResultResponse>>() {
        override fun createCall(): LiveData<ApiResponse<SuccessResponse<PassResultResponse>>> {
            // Sends the same fields as the reset request but to finishPassCreate, which is the
            // last step of creating a new password.
            return remote.safeCenterApi.finishPassCreate(
                PaymentPassFinishRequest(
                    token = param.token,
                    ciphertext = param.ciphertext,
                    pwdTicket = param.pwdTicket,
                    deviceInfo = param.deviceInfo), param.countryCode)
        }

    }

    /**
     * 指纹设置相关的接口
     */
    private fun FingerDeleteCall(param: FingerDeleteParam, remote: SafeCenterRemote) =
        object : NoCacheBoundResource<SuccessResponse<FingerDeleteResponse>>() {
        override fun createCall(): LiveData<ApiResponse<SuccessResponse<FingerDeleteResponse>>> {
            // Only token and deviceInfo go into the request, matching the status query below.
            return remote.safeCenterApi.deleteFingerprint(
                FingerDeleteRequest(
                    token = param.token,
                    deviceInfo = param.deviceInfo), param.countryCode)
        }

    }

    private fun AutoDeleteFingerCall(param: AutoDeleteFingerParam, remote: SafeCenterRemote) =
        object : NoCacheBoundResource<SuccessResponse<AutoDeleteFingerResponse>>() {
        override fun createCall(): LiveData<ApiResponse<SuccessResponse<AutoDeleteFingerResponse>>> {
            // fgpTicket is copied unchanged; no empty-string default is applied if it is missing.
            return remote.safeCenterApi.autoDeleteFingerprint(
                AutoDeleteFingerRequest(
                    token = param.token,
                    fgpTicket = param.fgpTicket,
                    deviceInfo = param.deviceInfo), param.countryCode)
        }

    }

    private fun PassAndFingerStatusCall(param: PassAndFingerStatusParam, remote: SafeCenterRemote) =
        object : NoCacheBoundResource<SuccessResponse<PassAndFingerStatusResponse>>() {
        override fun createCall(): LiveData<ApiResponse<SuccessResponse<PassAndFingerStatusResponse>>> {
            // The status request is the smallest in the class, carrying only token and deviceInfo.
            return remote.safeCenterApi.queryPassAndFingerStatus(
                PassAndFingerStatusRequest(
                    token = param.token,
                    deviceInfo = param.deviceInfo), param.countryCode)
        }
    }

    private fun FingerStartAuthCall(param: FingerStartAuthParam, remote: SafeCenterRemote) =
        object : NoCacheBoundResource<SuccessResponse<FingerStartAuthResponse>>() {
        override fun createCall(): LiveData<ApiResponse<SuccessResponse<FingerStartAuthResponse>>> {
            // devices and transactionText are forwarded unchanged together with safeParam, which
            // is not JSON-encoded here.
            return remote.safeCenterApi.startFingerprintAuth(
                FingerStartAuthRequest(
                    token = param.token,
                    safeParam = param.safeParam,
                    devices = param.devices,
                    transactionText = param.transactionText,
                    deviceInfo = param.deviceInfo), param.countryCode)
        }
    }

    private fun FingerFinishAuthCall(param: FingerFinishAuthParam, remote: SafeCenterRemote) =
        object : NoCacheBoundResource<SuccessResponse<FingerResultResponse>>() {

        override fun createCall(): LiveData<ApiResponse<SuccessResponse<FingerResultResponse>>> {
            // The param field fTicket is sent as fgpTicket; credentials, serverData and devices
            // are passed through unchanged.
            return remote.safeCenterApi.finishFingerprintAuth(
                FingerFinishAuthRequest(
                    token = param.token,
                    fgpTicket = param.fTicket,
                    credentials = param.credentials,
                    serverData = param.serverData,
                    devices = param.devices,
                    safeParam = param.safeParam,
                    deviceInfo = param.deviceInfo), param.countryCode)
        }
    }

    private fun FingerStartRegCall(param: FingerStartRegParam, remote: SafeCenterRemote) =
        object : NoCacheBoundResource<SuccessResponse<FingerStartRegResponse>>() {

        override fun createCall(): LiveData<ApiResponse<SuccessResponse<FingerStartRegResponse>>> {
            // A null token or entryScene is sent as an empty string rather than null, and
            // param.ticket and param.sessionTicket go out as fingerprintTicket and captchaTicket.
            return remote.safeCenterApi.startFingerprintReg(
                FingerStartRegRequest(
                    token = param.token ?: "",
                    devices = param.devices,
                    entryScene = param.entryScene ?: "",
                    fingerprintTicket = param.ticket,
                    captchaTicket = param.sessionTicket,
                    deviceInfo = param.deviceInfo), param.countryCode)
        }
    }

    private fun FingerFinishRegCall(param: FingerFinishRegParam, remote: SafeCenterRemote) =
        object : NoCacheBoundResource<SuccessResponse<FingerResultResponse>>() {

        override fun createCall(): LiveData<ApiResponse<SuccessResponse<FingerResultResponse>>> {
            // Unlike authentication, the registration finish always sends an authInfo, even when
            // the caller supplies none.
            return remote.safeCenterApi.finishFingerprintReg(
                FingerFinishRegRequest(
                    token = param.token,
                    fgpTicket = param.fgpTicket,
                    credentials = param.credentials,
                    serverData = param.serverData,
                    authInfo = param.authInfo?.let {
                        // Nulls become empty strings at each level: a null authInfo gives
                        // AuthInfo("", ""), and an authInfo with pwdTicket "t" and null safeParam
                        // gives AuthInfo("t", ""). A present safeParam is serialized with
                        // GsonHolder.toJson.
                        AuthInfo(
                            pwdTicket = it.pwdTicket ?: "",
                            safeParam = it.safeParam?.let { safeParam ->
                                GsonHolder.toJson(safeParam)
                            } ?: "")
                    } ?: AuthInfo(pwdTicket = "", safeParam = ""),
                    devices = param.devices,
                    deviceInfo = param.deviceInfo), param.countryCode)
        }
    }
}
