/*
 * Uploads tracking events through AutoTrace for the password-free payment flow, one upload per
 * call, with no state kept between calls. The first group covers the payment start and the
 * fingerprint-pay begin, cancel and fail steps, keyed by processToken. The second group reports
 * transaction-confirmation outcomes. Each of those is tagged with the TRANSACTION_CONFIRMATION
 * node, its own status code, a success or error result and the FREE_PWD_PAY scene. Callers pick
 * the method that matches the step reached; the error and failure reports merge code and msg into
 * one detail string.
 */
package com.oplus.pay.subscription.usecase

import app.analytics.PayEventParams
import app.analytics.SubscriptionEventParams
import com.oplus.pay.biz.PaymentType
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.PayBizScene
import com.oplus.pay.monitor.api.model.TransactionConfirmationStatusCodes
import com.platform.usercenter.trace.rumtime.AutoTrace

object FreePwdPayUseCase {

    /**
     * Tags the event with the FREEPWD_PAY payment type and sends the other positional fields as
     * empty strings.
     */
    fun reportPayStart(processToken: String, payType: String, from: String) {
        AutoTrace.get().upload(
            PayEventParams.startFingerprintPayment(
                payType,
                processToken,
                "",
                "",
                from,
                "",
                PaymentType.FREEPWD_PAY.type
            )
        )
    }

    fun reportPayBegin(processToken: String) {
        AutoTrace.get().upload(SubscriptionEventParams.startOpenFingerPay(processToken))
    }

    /**
     * Uploads the same event that reportPayCancel uses.
     */
    fun reportPayEnd(processToken: String) {
        AutoTrace.get().upload(SubscriptionEventParams.startOpenFingerPayCancel(processToken))
    }

    /**
     * Sends code and msg as separate fields, unlike reportPayError, which joins them.
     */
    fun reportPayCode(processToken: String, code: String, msg: String) {
        AutoTrace.get().upload(SubscriptionEventParams.startOpenFingerPayFail(processToken, code, msg))
    }

    fun reportPayCancel(processToken: String) {
        AutoTrace.get().upload(SubscriptionEventParams.startOpenFingerPayCancel(processToken))
    }

    /**
     * Uses status CODE_02_004_0013 with a success result and an empty detail.
     */
    fun reportConfirmSuccess(processToken: String, payType: String) {
        AutoTrace.get().upload(
            SubscriptionEventParams.openQuickPayVerifyStart(
                processToken,
                payType,
                BizNode.TRANSACTION_CONFIRMATION.value,
                TransactionConfirmationStatusCodes.CODE_02_004_0013.statusCode,
                BizResult.SUCCESS.value,
                "",
                PayBizScene.FREE_PWD_PAY.value
            )
        )
    }

    /**
     * Uses status CODE_02_004_0014 with a success result and an empty detail.
     */
    fun reportPaySuccess(processToken: String, payType: String) {
        AutoTrace.get().upload(
            SubscriptionEventParams.openQuickPayVerifyResultSuccess(
                processToken,
                payType,
                BizNode.TRANSACTION_CONFIRMATION.value,
                TransactionConfirmationStatusCodes.CODE_02_004_0014.statusCode,
                BizResult.SUCCESS.value,
                "",
                PayBizScene.FREE_PWD_PAY.value
            )
        )
    }

    /**
     * The detail is "code - msg": code "E1" and msg "timeout" give "E1 - timeout". The status is
     * CODE_02_004_0015.
     */
    fun reportPayError(processToken: String, payType: String, code: String, msg: String) {
        AutoTrace.get().upload(
            SubscriptionEventParams.openQuickPayVerifyFail(
                processToken,
                payType,
                BizNode.TRANSACTION_CONFIRMATION.value,
                TransactionConfirmationStatusCodes.CODE_02_004_0015.statusCode,
                BizResult.ERROR.value,
                "$code - $msg",
                PayBizScene.FREE_PWD_PAY.value
            )
        )
    }

    /**
     * Has the same shape as reportPayError but goes through the cancel event with status
     * CODE_02_004_0016.
     */
    fun reportPayFailure(
        processToken: String,
        payType: String,
        code: String,
        msg: String
    ) {
        AutoTrace.get().upload(
            SubscriptionEventParams.openQuickPayVerifyCancel(
                processToken,
                payType,
                BizNode.TRANSACTION_CONFIRMATION.value,
                TransactionConfirmationStatusCodes.CODE_02_004_0016.statusCode,
                BizResult.ERROR.value,
                "$code - $msg",
                PayBizScene.FREE_PWD_PAY.value
            )
        )
    }
}
