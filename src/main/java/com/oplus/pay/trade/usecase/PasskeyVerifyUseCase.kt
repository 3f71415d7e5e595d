/*
 * Runs passkey verification for a payment and turns its outcome into a result in
 * passAndFingerAuthResult. passkeyAction first binds an observer to the view model's
 * passkeyAuthResult, then, unless this is a plain restart, calls startPasskeyAuthAction to start
 * authentication through FingerprintAuthService. That service's success and failure callbacks
 * write into passkeyAuthResult, and the observer maps each result to a success, a switch to
 * password pay, a quick-pay downgrade broadcast or an error. On failure the message is also parsed
 * for an akCode, and a matching code triggers remote fingerprint deletion, whose outcome is only
 * logged and traced.
 */
package com.oplus.pay.trade.usecase

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.lifecycle.MediatorLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionConfirmationStatusCodes
import com.oplus.pay.safe.SafeCodeChecker
import com.oplus.pay.safe.model.response.PasskeyMsgResponse
import com.oplus.pay.safe.usecase.PasskeyUseCase
import com.oplus.pay.trade.observer.DownGradleInfo
import com.oplus.pay.trade.observer.VerifyType
import com.oplus.pay.trade.viewmodel.PayCheckViewModel
import mo.FingerprintAuthService
import json.GsonHolder
import pay.router.FingerAndPassAuthResult
import java.lang.reflect.Type

/**
 * Passkey 免密支付的校验逻辑：发起认证、处理认证结果、降级与自动删除指纹
 */
object PasskeyVerifyUseCase {

    /**
     * 命中码优先使用 code；code 未命中再使用 akCode
     */
    private fun matchDeleteFingerCode(
        passkeyHandler: FingerprintAuthService?,
        code: String?,
        akCode: String?
    ): Pair<Boolean?, String?> {
        // The plain code is checked before akCode, so when both are delete codes the reported
        // target is code. A null handler never matches, because deletion needs that handler.
        if (passkeyHandler != null && PasskeyUseCase().isAutoDeleteFingerCode(code)) {
            return Pair(true, code)
        }
        if (passkeyHandler != null && PasskeyUseCase().isAutoDeleteFingerCode(akCode)) {
            return Pair(true, akCode)
        }
        // Nothing matched returns null rather than false; the caller tests "!= true", so both mean
        // do nothing.
        return Pair(null,null)
    }
    /**
     * 命中需删除指纹的错误码时，自动删除指纹并上报删除结果
     */
    private fun checkNeedDeleteFinger(
        passkeyHandler: FingerprintAuthService?,
        code: String?,
        akCode: String?,
        token: String?,
        pkgName: String?,
        countryCode: String?,
        activity: ComponentActivity,
    ) {
        // Destructuring gives a flag and the code that matched; targetCode is only meaningful when
        // the flag is true.
        val (isTargetCode,targetCode) = matchDeleteFingerCode(passkeyHandler,code,akCode)
        if (isTargetCode != true) {
            return
        }
        // The start trace is sent before the delete request, so every result trace below has a
        // matching start with the same token and target code.
        TradeTraceUploader.uploadStartDeleteRemoteFinger(token.orEmpty(), targetCode.orEmpty())
        PayLogUtil.logInfoWithTag("PasskeyVerifyUseCase", "autoDeleteFinger")
        // The observer is tied to the activity lifecycle; only SUCCESS and ERROR are traced and
        // every other status is ignored. With a null handler no deletion runs even after a match.
        passkeyHandler?.autoDeleteFinger(
            token,
            pkgName,
            countryCode.orEmpty()
        )?.observe(activity) { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag("PasskeyVerifyUseCase", "autoDeleteFinger#SUCCESS")
                    TradeTraceUploader.uploadDeleteRemoteFingerResult(token.orEmpty(), targetCode.orEmpty(), "SUCCESS")
                }

                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag(
                        "PasskeyVerifyUseCase",
                        "autoDeleteFinger#ERROR code:${resource.code}",
                    )
                    TradeTraceUploader.uploadDeleteRemoteFingerResult(token.orEmpty(), targetCode.orEmpty(), "ERROR")
                }

                else -> {}
            }
        }
    }

    /**
     * Entry point for passkey pay. isRestart with forceReBuild false only re-attaches the result
     * observer to an authentication already in progress; otherwise a new authentication is
     * started. callback is passed through unchanged as the service's resultCallback.
     */
    fun passkeyAction(
        activity: ComponentActivity,
        viewModel: PayCheckViewModel?,
        passkeyHandler: FingerprintAuthService?,
        token: String?,
        processToken: String,
        countryCode: String,
        payType: String,
        pkgNameByBusiness:String,
        needShowPreloadGuide:String?,
        title:String?,
        iconUrl:String?,
        passAndFingerAuthResult: MediatorLiveData<Resource<FingerAndPassAuthResult>>,
        isRestart: Boolean,
        callback: ((Boolean) -> Unit)?,
        forceReBuild: Boolean = false
    ) {
        PayLogUtil.logInfoWithTag("PasskeyVerifyUseCase", "reStart:$isRestart")
        // Old observers for this activity are removed first so repeated calls do not stack
        // observers and handle one result several times.
        if (viewModel?.passkeyAuthResult?.hasObservers() == true) {
            viewModel.passkeyAuthResult.removeObservers(activity)
        }
        // Results arrive here from the callbacks set up in startPasskeyAuthAction. A null
        // resource, which is what the setValue(null) calls below produce, has no status and falls
        // into the empty else branch.
        viewModel?.passkeyAuthResult?.observe(activity) { resource ->
            when (resource?.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag("PasskeyVerifyUseCase", "passkeyAction#SUCCESS")
                    TradeTraceUploader.uploadFingerprintVerifyResult(
                        pkgNameByBusiness,
                        payType,
                        processToken,
                        "success",
                        "",
                        "",
                        BizNode.TRANSACTION_CONFIRMATION.value,
                        TransactionConfirmationStatusCodes.CODE_02_004_0004.statusCode,
                        BizResult.SUCCESS.value,
                        ""
                    )
                    // The ticket forwarded is the one the success callback stored from the
                    // service's fgpTicket.
                    passAndFingerAuthResult.value= Resource.success(
                        FingerAndPassAuthResult(
                            true,
                            resource.data?.fTicket
                        )
                    )
                }

                Status.ERROR -> {
                    PayLogUtil.logErrorWithTag(
                        "PasskeyVerifyUseCase",
                        "cache passkeyAction:ERROR = ${resource.code} msg = ${resource.message}",
                    )
                    // An empty message is traced as "cancel"; a null message stays null and is
                    // traced as an empty string.
                    var msg: String? = resource.message
                    if (msg?.isEmpty() == true) {
                        msg = "cancel"
                    }
                    TradeTraceUploader.uploadFingerprintVerifyResult(
                        pkgNameByBusiness,
                        payType,
                        processToken,
                        msg.orEmpty(),
                        resource.code.orEmpty(),
                        msg.orEmpty(),
                        BizNode.TRANSACTION_CONFIRMATION.value,
                        TransactionConfirmationStatusCodes.CODE_02_004_0004.statusCode,
                        BizResult.WARN.value,
                        "${resource.code} -$msg"
                    )
                    // The branches are checked in order: fallback to password pay first, then a
                    // fingerprint-pay downgrade, and any other code is passed through as an error.
                    if (SafeCodeChecker.isPreBackPaymentPass(resource.code)) {
                        PayLogUtil.logInfoWithTag("PasskeyVerifyUseCase", "switchToPassPay")
                        // Both auth results are cleared so a stale result is not delivered again.
                        // The second value of switchState is true only when the code is exactly
                        // "503".
                        viewModel.authResult.setValue(null)
                        viewModel.passkeyAuthResult.setValue(null)
                        viewModel.switchState.setValue(Pair(true,"503" == resource.code))
                        TradeTrackReporter.reportSwitchPwdPay(
                            payType,
                            processToken,
                            BizNode.TRANSACTION_CONFIRMATION.value,
                            TransactionConfirmationStatusCodes.CODE_02_004_0022.statusCode,
                            BizResult.SUCCESS.value,
                            "",
                        )
                    } else if (SafeCodeChecker.isFingerPayDowngradeRestart(resource.code)) {
                        PayLogUtil.logInfoWithTag("PasskeyVerifyUseCase", "checkNeedDowngradeFingerPay")
                        // A downgrade sets passAndFingerAuthResult to its own downgrade error
                        // instead of forwarding this code.
                        downgradeQuickPay(
                            processToken,
                            VerifyType.PAYMENT_FINGERPRINT,
                            payType,
                            passAndFingerAuthResult
                        )
                    } else {
                        // A null code or message becomes the text "null" through toString.
                        passAndFingerAuthResult.value =
                            Resource.errorWithCode(
                                resource.code.toString(),
                                resource.message.toString()
                            )
                    }
                }

                else -> {}
            }
        }
        // Returning here keeps the new observer but starts no second authentication.
        if (isRestart && !forceReBuild) {
            return
        }
        startPasskeyAuthAction(
            processToken,
            activity,
            passkeyHandler,
            viewModel,
            token,
            countryCode,
            pkgNameByBusiness,
            title,
            iconUrl,
            payType,
            needShowPreloadGuide,
            callback
        )
    }

    /**
     * Starts authentication and feeds both outcomes back into viewModel.passkeyAuthResult, where
     * the observer from passkeyAction handles them. With a null passkeyHandler nothing starts and
     * no callback fires.
     */
    private fun startPasskeyAuthAction(
        processToken: String,
        activity: ComponentActivity,
        passkeyHandler: FingerprintAuthService?,
        viewModel: PayCheckViewModel?,
        token: String?,
        countryCode: String?,
        pkgNameByBusiness: String?,
        title: String?,
        iconUrl: String?,
        payType: String?,
        needShowPreloadGuide: String?,
        callback: ((Boolean) -> Unit)?
    ) {
        // The start trace is uploaded even if passkeyHandler is null.
        TradeTraceUploader.uploadStartPassKey(
            processToken.orEmpty(), payType.orEmpty(), BizNode.TRANSACTION_CONFIRMATION.value,
            TransactionConfirmationStatusCodes.CODE_02_004_0003.statusCode, BizResult.SUCCESS.value
        )
        // Both callbacks write passkeyAuthResult through setValue, which LiveData only allows on
        // the main thread.
        passkeyHandler?.startPasskeyAuth(
            activity = activity,
            token = token.orEmpty(),
            countryCode = countryCode.orEmpty(),
            successCallbackFun = {
                PayLogUtil.logErrorWithTag("PasskeyVerifyUseCase", "successCallbackFun#")
                viewModel?.passkeyAuthResult
                    ?.setValue(Resource.success(FingerAndPassAuthResult(true, it.fgpTicket)))
                TradeTraceUploader.uploadPassKeySuccess(
                    payType.orEmpty(), processToken.orEmpty(), BizNode.TRANSACTION_CONFIRMATION.value,
                    TransactionConfirmationStatusCodes.CODE_02_004_0004.statusCode, BizResult.SUCCESS.value
                )
                TradeTraceUploader.uploadFingerprintVerifyResult(
                    pkgNameByBusiness.orEmpty(),
                    payType.orEmpty(),
                    token.orEmpty(),
                    "success",
                    "",
                    "",
                    BizNode.TRANSACTION_CONFIRMATION.value,
                    TransactionConfirmationStatusCodes.CODE_02_004_0004.statusCode,
                    BizResult.SUCCESS.value,
                    ""
                )
            },
            failCallbackFunc = { code, message, pkgName ->
                PayLogUtil.logErrorWithTag("PasskeyVerifyUseCase", "failCallbackFunc#$code $message")
                PayLogUtil.logErrorWithTag(
                    "PasskeyVerifyUseCase",
                    "fido passkeyAction:ERROR = $code msg = $message",
                )
                var msg: String? = message
                if (msg?.isEmpty() == true) {
                    // As in the observer, an empty failure message is normalised to "cancel"
                    // before tracing and before it is stored in passkeyAuthResult.
                    msg = "cancel"
                }
                TradeTraceUploader.uploadFingerprintVerifyResult(
                    pkgNameByBusiness.orEmpty(),
                    payType.orEmpty(),
                    token.orEmpty(),
                    msg.orEmpty(),
                    code.orEmpty(),
                    msg.orEmpty(),
                    BizNode.TRANSACTION_CONFIRMATION.value,
                    TransactionConfirmationStatusCodes.CODE_02_004_0004.statusCode,
                    BizResult.ERROR.value,
                    "$code -$msg"
                )

                viewModel?.passkeyAuthResult
                    ?.setValue(
                        Resource.errorWithCode(
                            code,
                            msg.toString()
                        )
                    )
                val type: Type = object : com.google.gson.reflect.TypeToken<PasskeyMsgResponse?>() {
                }.type

                val response: PasskeyMsgResponse? = try {
                    // The failure message may be a JSON PasskeyMsgResponse; a null message is
                    // parsed as an empty string. A plain text message such as "cancel" fails to
                    // parse, so akCode is null and only the raw code can trigger fingerprint
                    // deletion.
                    GsonHolder.gson.fromJson(
                        msg ?: "",
                        type
                    )
                } catch ( exception:Exception) {
                    // A parse failure is logged and treated as no response, so the failure path
                    // continues without an exception.
                    PayLogUtil.logError(exception.message)
                    null
                }
                val akCode = response?.akCode
                PayLogUtil.logInfoWithTag("PasskeyVerifyUseCase", "akCode:$akCode")
                checkNeedDeleteFinger(
                    passkeyHandler, code, akCode, token, pkgName, countryCode, activity
                )

            },
            bizId = title,
            scene = needShowPreloadGuide,
            resultCallback = callback,
            pid = iconUrl
        )
    }

    /**
     * 统一的快速支付降级处理：发送广播并将 passAndFingerAuthResult 置为失败
     * - 广播 action 带上 processToken，payType 与 verifyType 封装为 DownGradleInfo 随广播发出
     */
    fun downgradeQuickPay(
        processToken: String,
        verifyType: VerifyType?,
        payType: String?,
        passAndFingerAuthResult: MediatorLiveData<Resource<FingerAndPassAuthResult>>
    ) {
        // The application context keeps the broadcast manager from holding the calling activity.
        val manager = LocalBroadcastManager.getInstance(AppContext.appContext.applicationContext)
        val intent = Intent()
        // Putting processToken in the action means only receivers registered for this payment
        // process get the downgrade, e.g. token "abc" gives "action_downgrade_quick_pay_abc".
        val actionToken = "action_downgrade_quick_pay_$processToken"
        intent.action = actionToken
        // DownGradleInfo carries payType and the verify type's value, with null values sent as
        // empty strings.
        intent.putExtra(
            "action_downgrade_verify_type",
            DownGradleInfo(
                payType.orEmpty(),
                verifyType?.value.orEmpty()
            )
        )
        // LocalBroadcastManager delivers only inside this app process.
        manager.sendBroadcast(intent)
        // The fixed code lets observers of passAndFingerAuthResult tell a downgrade apart from an
        // ordinary failure; the message is empty.
        passAndFingerAuthResult.value = Resource.errorWithCode(
            "error_code_safe_center_quick_pay_downgrade", "" )
    }
}
