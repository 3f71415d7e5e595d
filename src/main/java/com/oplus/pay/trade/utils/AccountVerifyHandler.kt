/*
 * Handles the result of an account verification. It acts only if both the activity and the tip
 * function can still be read from their SoftReferences, since either may have been cleared before
 * the callback runs. A retry code shows the safety-check tip and logs an error metric. Otherwise a
 * non-empty ticket resumes payment through PayHelper, and an empty ticket logs the same error code
 * with its own message.
 */
package com.oplus.pay.trade.utils

import android.app.Activity
import android.text.TextUtils
import app.log.logMetric
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.monitor.api.model.BizKeyType
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionConfirmationStatusCodes
import com.oplus.pay.trade.usecase.TradeTrackReporter
import java.lang.ref.SoftReference

/**
 * 账户验证结果回调处理器
 * 票据有效时继续支付，否则上报交易确认失败
 */
internal class AccountVerifyHandler(
    private val weakActivityRef: SoftReference<Activity>,
    private val weakShowCheckSafeTipFuncRef: SoftReference<() -> Unit>,
    private val payHelper: PayHelper
) : (String, String, String) -> Unit {
    
    override fun invoke(code: String, authCode: String, ticket: String) {
        val activity = weakActivityRef.get()
        val showCheckSafeTip = weakShowCheckSafeTipFuncRef.get()
        // If either reference was cleared, the result is dropped and only the warning in the else
        // branch is written.
        if (activity != null && showCheckSafeTip != null) {
            // The retry code is checked before the ticket, so a retry result never starts payment,
            // even when a ticket is present.
            if (AccountVerifyHelper.isRetryCode(code)) {
                // 验签失败，展示安全校验提示
                showCheckSafeTip.invoke()
                // 监测点上报：验签失败
                PayLogUtil.logMetric("PayHelper", mutableMapOf<String, String>().apply {
                    // The base parameters come from the current pay request with node
                    // TRANSACTION_CONFIRMATION, result ERROR and status 02_004_0009. The put below
                    // adds the error message on top of them.
                    putAll(
                        TradeTrackReporter.buildRequestParams(
                            payHelper.payRequest,
                            BizNode.TRANSACTION_CONFIRMATION.value,
                            BizResult.ERROR.value,
                            TransactionConfirmationStatusCodes.CODE_02_004_0009.statusCode,
                        )
                    )
                    put(BizKeyType.KEY_BIZ_ERROR_MSG.value, "checkVerifyFail")
                })
            } else {
                // TextUtils.isEmpty treats both a null ticket and a zero-length ticket as empty.
                if (!TextUtils.isEmpty(ticket)) {
                    if (weakActivityRef.get() != null) {
                        // The ticket is passed with the RISK_VALID_TICKET validate type value.
                        payHelper.startPay(ticket, TicketValidateType.RISK_VALID_TICKET.value)
                    } else {
                        PayLogUtil.logWarnWithTag("PayHelper", "Activity reference is null when trying to dispatch pay, skipping")
                    }
                } else {
                    // 监测点上报：票据为空
                    PayLogUtil.logMetric("PayHelper", mutableMapOf<String, String>().apply {
                        putAll(
                            TradeTrackReporter.buildRequestParams(
                                payHelper.payRequest,
                                BizNode.TRANSACTION_CONFIRMATION.value,
                                BizResult.ERROR.value,
                                TransactionConfirmationStatusCodes.CODE_02_004_0009.statusCode
                            )
                        )
                        // This branch uses the same status code as the retry branch, so only this
                        // message tells the two failures apart in the metric.
                        put(BizKeyType.KEY_BIZ_ERROR_MSG.value, "ticket is empty")
                    })
                }
            }
        } else {
            PayLogUtil.logWarnWithTag("PayHelper", "References are null in account verification callback, skipping")
        }
    }
}
