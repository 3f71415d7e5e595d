/*
 * ViewModel for the safe center's fingerprint and passkey flows. Every method forwards to one
 * lazily created PasskeyUseCase, and only fetchFingerStatus changes the results. Several names
 * differ from the checks they call, so their bodies show the true meaning.
 */
package com.oplus.pay.safe.viewmodel

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.oplus.pay.basic.Resource
import com.oplus.pay.safe.model.response.AutoDeleteFingerResponse
import com.oplus.pay.safe.model.response.FingerDeleteResponse
import com.oplus.pay.safe.model.response.FingerResultResponse
import com.oplus.pay.safe.model.response.FingerStartAuthResponse
import com.oplus.pay.safe.model.response.FinishAuthResult
import com.oplus.pay.safe.usecase.PasskeyUseCase
import pay.model.SingleLiveEvent

/**
 * 安全中心指纹（Passkey）相关 ViewModel。
 */
class PasskeyViewModel : ViewModel() {

    /**
     * The lazy initialization is unsynchronized, so the first access should come from a single
     * thread.
     */
    private val passkeyUseCase: PasskeyUseCase by lazy(LazyThreadSafetyMode.NONE) {
        PasskeyUseCase()
    }

    /**
     * This starts at null, and no method of this class writes to it.
     */
    val fingerStartAuthState: SingleLiveEvent<Resource<FingerStartAuthResponse>?> =
        SingleLiveEvent<Resource<FingerStartAuthResponse>?>(null)

    /**
     * Null results are replaced with defaults before the callback runs. For example, (null, true,
     * null, "x") becomes (false, true, "", "x").
     */
    fun fetchFingerStatus(
        context: Context?,
        callback: (Boolean, Boolean, String, String) -> Unit
    ) = passkeyUseCase.checkCapacity(context) { supported, switchPassPay, code, msg ->
        callback(supported ?: false, switchPassPay ?: false, code ?: "", msg ?: "")
    }

    /**
     * Returns true exactly when isFingerprintAvailable reports false.
     */
    fun isNotSupported(context: Context): Boolean = !passkeyUseCase.isFingerprintAvailable(context)

    /**
     * Returns the FIDO2 support check, not a fingerprint-enabled setting.
     */
    fun isFingerprintEnabled(context: Context): Boolean = passkeyUseCase.isFido2Supported(context)

    /**
     * Returns whether token matches the use case's auto-delete-finger code.
     */
    fun isPasskeyRegistered(token: String?): Boolean = passkeyUseCase.isAutoDeleteFingerCode(token)

    /**
     * Returns whether token is one of the blocked error codes.
     */
    fun isPasskeyLocked(token: String?): Boolean = passkeyUseCase.isBlockedErrorCode(token)

    fun autoDeleteFinger(token: String?, userId: String?, countryCode: String): LiveData<Resource<AutoDeleteFingerResponse>> =
        passkeyUseCase.autoDeleteFinger(token, userId, countryCode)

    fun deleteFinger(code: String?, countryCode: String): LiveData<Resource<FingerDeleteResponse>> =
        passkeyUseCase.deleteFinger(code, countryCode)

    fun startFingerAuth(
        token: String,
        countryCode: String,
        callback: ((Resource<FingerStartAuthResponse>) -> Unit)?,
        json: String?,
        sceneParam: String?,
        autoDeleteJson: String?
    ) = passkeyUseCase.startFingerAuth(
        token,
        countryCode,
        callback,
        json,
        sceneParam,
        autoDeleteJson
    )

    fun isFingerLocked(token: String?): Boolean = passkeyUseCase.isFingerLockCode(token)

    /**
     * Forwards to startReg, passing pTicket and the callback through unchanged.
     */
    fun verifyPasskey(
        activity: Activity,
        token: String,
        countryCode: String,
        pTicket: String,
        callback: ((Resource<FingerResultResponse>) -> Unit)?,
        sceneParam: String?
    ) = passkeyUseCase.startReg(activity, token, countryCode, pTicket, callback, sceneParam)

    /**
     * All eleven arguments are forwarded to startAuth in the same order. Results come back only
     * through the callbacks.
     */
    fun startPasskeyAuth(
        activity: Activity,
        token: String,
        countryCode: String,
        successCallbackFun: (FinishAuthResult) -> Unit,
        failCallbackFunc: (String, String, String) -> Unit,
        startAuthRequest: (() -> LiveData<Resource<FingerStartAuthResponse>>?)?,
        startAuthCallback: ((Resource<FingerStartAuthResponse>?) -> Unit)?,
        json: String?,
        sceneParam: String?,
        autoDeleteJson: String?,
        cancelableDialog: ((Boolean) -> Unit)?
    ) = passkeyUseCase.startAuth(
        activity,
        token,
        countryCode,
        successCallbackFun,
        failCallbackFunc,
        startAuthRequest,
        startAuthCallback,
        json,
        sceneParam,
        autoDeleteJson,
        cancelableDialog
    )
}
