/*
 * Resumes payment through PayHelper when the sign-and-pay dismiss callback delivers a ticket.
 */
package com.oplus.pay.trade.utils

import android.text.TextUtils
import com.oplus.pay.biz.OrderType
import com.oplus.pay.trade.model.PayRequest

/**
 * 票据回调处理器
 * 票据不为空时继续支付
 */
internal class SignAndPayDismissCallback(
    private val payHelper: PayHelper
) : ((PayRequest, OrderType, String, String?) -> Unit) {
    override fun invoke(request: PayRequest, orderType: OrderType, payType: String, ticket: String?) {
        // A null or empty ticket does nothing at all: no payment, no log and no metric.
        if (!TextUtils.isEmpty(ticket)) {
            // Only the ticket is passed here, with no validate type.
            payHelper.startPay(ticket)
        }
    }
}
