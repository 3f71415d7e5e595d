/*
 * Builds payment-flow tracking events and uploads them, mostly for the free-password and
 * fingerprint payment paths. Each method passes its arguments to one builder in TradeTrackEvents
 * or CashierEvents and hands the result straight to AutoTrace.get().upload. The object keeps no
 * state, so its methods can be called in any order and from any caller. Twelve of the twenty-two
 * methods also append PaymentType.FREEPWD_PAY.type, so those events carry that type tag whatever
 * payType the caller passes. Only the first two methods and the prePayToken in uploadStartQuickPay
 * take nullable input.
 */
package com.oplus.pay.trade.usecase

import app.analytics.CashierEvents
import app.analytics.TradeTrackEvents
import com.oplus.pay.biz.PaymentType
import com.oplus.pay.biz.model.BizExt
import com.platform.usercenter.trace.rumtime.AutoTrace

/**
 * 免密支付相关的埋点上报。
 */
object TradeTraceUploader {

    /** 上报基础追踪信息 */
    fun uploadChildAccountIntercept(
        spaceId: String?,
        pid: String?,
        appId: String?,
        agentId: String?,
        partnerOrder: String?,
        orderAmount: String?
    ) {
        // Each nullable argument is turned into "" by orEmpty before the call, so a null
        // orderAmount reaches the event as an empty slot. The six values fill the first six
        // positions in declared order, and the nine trailing literals leave the remaining slots
        // blank.
        AutoTrace.get().upload(
            TradeTrackEvents.buildChildAccountInterceptParams(
                spaceId.orEmpty(),
                pid.orEmpty(),
                appId.orEmpty(),
                agentId.orEmpty(),
                partnerOrder.orEmpty(),
                orderAmount.orEmpty(),
                "", "", "", "", "", "", "", "", ""
            )
        )
    }

    /** 上报 token 信息，空值按 "null" 上报 */
    fun uploadChildAccountValidateResult(
        tokenCode: String?,
        payToken: String?,
        traceType: String?,
        token: String
    ) {
        // Null arguments reach the event as the text "null", because toString() on a nullable
        // String does that, while uploadChildAccountIntercept sends "" for null. The token goes in the sixth
        // slot and "pay" in the tenth. Every other slot is left empty.
        AutoTrace.get().upload(
            TradeTrackEvents.buildChildAccountValidateResultParams(
                tokenCode.toString(),
                payToken.toString(),
                traceType.toString(),
                "", "", token, "", "", "", "pay",
                "", "", "", "", ""
            )
        )
    }

    /** 上报免密支付结果 */
    fun uploadFingerprintVerifyResult(
        reqpkg: String,
        paytype: String,
        token: String,
        resultId: String,
        code: String,
        message: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        bizErrorMsg: String
    ) {
        // All ten caller values go through unchanged and in declared order, and the FREEPWD_PAY
        // type is appended as the eleventh argument. The event is therefore tagged as
        // free-password even when paytype names another method.
        AutoTrace.get().upload(
            TradeTrackEvents.buildFingerprintVerifyResultParams(
                reqpkg,
                paytype,
                token,
                resultId,
                code,
                message,
                bizNode,
                bizCode,
                bizResult,
                bizErrorMsg,
                PaymentType.FREEPWD_PAY.type
            )
        )
    }

    /**
     * The channel list arrives as one String and is forwarded with the process token without any
     * formatting here.
     */
    fun uploadChannels(channels: String, processToken: String) {
        AutoTrace.get().upload(
            CashierEvents.buildQuickPayChannelViewParams(
                channels,
                processToken
            )
        )
    }

    fun uploadQuickPayCreateOrderError(
        code: String,
        message: String,
        processToken: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        bizErrorMsg: String,
        payType: String
    ) {
        // payType is the last parameter of this method but the first argument to the builder.
        // Callers that rely on position when adding fields must keep that mapping in mind.
        AutoTrace.get().upload(
            CashierEvents.buildQuickPayCreateOrderErrorParams(
                payType,
                code,
                message,
                processToken,
                bizNode,
                bizCode,
                bizResult,
                bizErrorMsg,
                PaymentType.FREEPWD_PAY.type
            )
        )
    }

    /**
     * Nothing is appended to this event, unlike uploadFingerprintVerifyResult, which shares these
     * first four parameters and adds the FREEPWD_PAY tag.
     */
    fun uploadQuickPayFail(
        reqpkg: String,
        paytype: String,
        token: String,
        resultId: String
    ) {
        AutoTrace.get().upload(
            TradeTrackEvents.buildQuickPayFailParams(
                reqpkg,
                paytype,
                token,
                resultId
            )
        )
    }

    /**
     * This takes the same first three values as uploadQuickPayFail without a result id, so it
     * records only which package, pay type and token reached this step.
     */
    fun uploadFingerprintVerifyDialog(
        reqpkg: String,
        paytype: String,
        token: String
    ) {
        AutoTrace.get().upload(
            TradeTrackEvents.buildFingerprintVerifyDialogParams(
                reqpkg,
                paytype,
                token
            )
        )
    }

    fun uploadStartDeleteRemoteFinger(token: String, code: String) {
        // The event holds only the token and code. uploadDeleteRemoteFingerResult adds the result.
        AutoTrace.get().upload(
            CashierEvents.buildDeleteRemoteFingerParams(token, code)
        )
    }

    /**
     * The result string is the only field added to the two sent by uploadStartDeleteRemoteFinger,
     * and it is forwarded as received.
     */
    fun uploadDeleteRemoteFingerResult(token: String, code: String, result: String) {
        AutoTrace.get().upload(
            CashierEvents.buildDeleteRemoteFingerResultParams(
                token,
                code,
                result
            )
        )
    }

    /**
     * Apart from the fixed value added below, this has the same parameters as
     * uploadStartPasswordPayment. The two differ in that value and in the builder they call.
     */
    fun uploadStartFingerprintPayment(
        processToken: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        payType: String
    ) {
        // payType moves from last parameter to first argument. A fixed "3" sits between bizCode
        // and bizResult, so callers cannot set that slot, and bizResult becomes the sixth
        // argument.
        AutoTrace.get().upload(
            CashierEvents.buildFingerprintPaymentStartParams(
                payType,
                processToken,
                bizNode,
                bizCode,
                "3",
                bizResult,
                PaymentType.FREEPWD_PAY.type
            )
        )
    }

    fun uploadStartPasswordPayment(
        processToken: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        payType: String
    ) {
        // The arguments match uploadStartFingerprintPayment without the fixed "3", so bizResult
        // stays directly after bizCode here.
        AutoTrace.get().upload(
            CashierEvents.buildPasswordPaymentStartParams(
                payType,
                processToken,
                bizNode,
                bizCode,
                bizResult,
                PaymentType.FREEPWD_PAY.type
            )
        )
    }

    /**
     * Three of the values come from bizExt rather than from separate parameters, so the caller
     * must have that object filled before starting the quick pay.
     */
    fun uploadStartQuickPay(
        payType: String,
        status: Boolean,
        bizExt: BizExt,
        bizNode: String,
        bizCode: String,
        bizResult: String
    ) {
        // status is sent as its text form: false becomes "false". processToken and partnerOrder
        // are read from bizExt as they are, while a null prePayToken becomes "".
        AutoTrace.get().upload(
            CashierEvents.buildQuickPayStartParams(
                payType,
                status.toString(),
                bizExt.processToken,
                bizExt.partnerOrder,
                bizExt.prePayToken.orEmpty(),
                bizNode,
                bizCode,
                bizResult,
                PaymentType.FREEPWD_PAY.type
            )
        )
    }

    fun uploadQuickPayAuthPassResult(
        passed: String,
        code: String,
        msg: String,
        processToken: String,
        payType: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        bizErrorMsg: String
    ) {
        // The FREEPWD_PAY type comes before bizErrorMsg in this builder. In uploadQuickPayCreateOrderError
        // and uploadFingerprintVerifyResult it comes after it.
        AutoTrace.get().upload(
            CashierEvents.buildQuickPayAuthPassResultParams(
                passed,
                code,
                msg,
                processToken,
                payType,
                bizNode,
                bizCode,
                bizResult,
                PaymentType.FREEPWD_PAY.type,
                bizErrorMsg
            )
        )
    }

    fun uploadQuickPayAuthPassResultTips(
        tip: String,
        processToken: String,
        code: String,
        msg: String,
        payType: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        bizErrorMsg: String
    ) {
        // The argument order matches uploadQuickPayAuthPassResult, with tip in place of passed and placed
        // before processToken.
        AutoTrace.get().upload(
            CashierEvents.buildQuickPayAuthPassResultTipsParams(
                tip,
                processToken,
                code,
                msg,
                payType,
                bizNode,
                bizCode,
                bizResult,
                PaymentType.FREEPWD_PAY.type,
                bizErrorMsg
            )
        )
    }

    fun uploadGetAccountIdError(
        code: String,
        msg: String,
        processToken: String,
        payType: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        bizErrorMsg: String
    ) {
        // This has the same argument layout as uploadQuickPayAuthPassResult, without the passed flag.
        AutoTrace.get().upload(
            CashierEvents.buildGetAccountIdErrorParams(
                code,
                msg,
                processToken,
                payType,
                bizNode,
                bizCode,
                bizResult,
                PaymentType.FREEPWD_PAY.type,
                bizErrorMsg
            )
        )
    }

    /**
     * processToken is the only field sent. uploadResetPassSuccess and uploadStartResetPass
     * match this but use different builders, so the method chosen decides which event is recorded.
     */
    fun uploadResetPassFail(processToken: String) {
        AutoTrace.get().upload(CashierEvents.buildResetPassFailParams(processToken))
    }

    /**
     * This mirrors uploadResetPassFail, and only the builder differs.
     */
    fun uploadResetPassSuccess(processToken: String) {
        AutoTrace.get().upload(CashierEvents.buildResetPassSuccessParams(processToken))
    }

    fun uploadStartPassKey(processToken: String, payType: String, bizNode: String, bizCode: String, bizResult: String) {
        // The parameters take processToken before payType, but uploadPassKeySuccess takes payType
        // first. Both are Strings, so a call with them swapped still compiles.
        AutoTrace.get().upload(
            CashierEvents.buildStartPassKeyParams(
                payType,
                processToken,
                bizNode,
                bizCode,
                bizResult,
                PaymentType.FREEPWD_PAY.type
            )
        )
    }

    fun uploadPassKeySuccess(payType: String, processToken: String, bizNode: String, bizCode: String, bizResult: String) {
        // payType comes first here, the reverse of uploadStartPassKey.
        AutoTrace.get().upload(
            CashierEvents.buildPassKeySuccessParams(
                payType,
                processToken,
                bizNode,
                bizCode,
                bizResult,
                PaymentType.FREEPWD_PAY.type
            )
        )
    }

    fun uploadStartResetPass(processToken: String) {
        // This records the start of a reset with the process token alone. Nothing here makes it
        // come before uploadResetPassSuccess or uploadResetPassFail, so that order depends on the
        // callers.
        AutoTrace.get().upload(CashierEvents.buildResetPassParams(processToken))
    }

    fun uploadUnsupportedFingerprint(
        code: String,
        message: String,
        processToken: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        bizErrorMsg: String,
        payType: String
    ) {
        // This has the same parameters and argument order as uploadQuickPayCreateOrderError but uses a
        // different builder.
        AutoTrace.get().upload(
            CashierEvents.buildUnsupportedFingerprintParams(
                payType,
                code,
                message,
                processToken,
                bizNode,
                bizCode,
                bizResult,
                bizErrorMsg,
                PaymentType.FREEPWD_PAY.type
            )
        )
    }

    /**
     * Unlike the other start events here, this takes token instead of processToken, and it
     * forwards it under that name.
     */
    fun uploadStartQuickPayPass(
        payType: String,
        token: String,
        bizNode: String,
        bizCode: String,
        bizResult: String
    ) {
        // The arguments go through in declared order, with payType already first, so no reordering
        // happens. The FREEPWD_PAY tag is appended last.
        AutoTrace.get().upload(
            CashierEvents.buildQuickPayPassParams(
                payType,
                token,
                bizNode,
                bizCode,
                bizResult,
                PaymentType.FREEPWD_PAY.type
            )
        )
    }
}
