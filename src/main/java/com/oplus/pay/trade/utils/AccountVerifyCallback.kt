/*
 * Bridges the real-name verification SDK result back into the payment flow. onResult logs the
 * code, message and ticket, passes them to nextActionFunc, then uploads a trace event tagged with
 * processToken. It uses info only for the businessId in that event.
 */
package com.oplus.pay.trade.utils

import app.analytics.CashierEvents
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.config.model.response.RiskAccountAuthBusinessInfo
import com.oplus.pay.subscription.ResultCallback
import com.platform.usercenter.trace.rumtime.AutoTrace

/**
 * 实名回调
 * @param nextActionFunc 回调 code,msg,ticket
 * @param info 实名sdk 所需参数
 */
class AccountVerifyCallback(
    private val nextActionFunc: (String, String, String) -> Unit,
    private val info: RiskAccountAuthBusinessInfo,
    private val processToken: String
) : ResultCallback {
    /**
     * nextActionFunc runs first, so an exception in it skips the upload.
     */
    override fun onResult(code: String, msg: String, ticket: String, extra: String?) {
        PayLogUtil.logInfoWithTag(
            "AccountVerifyHelper",
            "code:$code msg:$msg  ticket:$ticket"
        )
        nextActionFunc(code.orEmpty(), msg.orEmpty(), ticket.orEmpty())
        // The ticket is reported under the result field, and a null businessId is sent as an empty
        // string.
        AutoTrace.get().upload(
            CashierEvents.buildAccountVerifyResultParams(
                code = code,
                msg = msg,
                result = ticket,
                token = processToken,
                bizId = info.businessId.orEmpty()
            )
        )
    }
}
