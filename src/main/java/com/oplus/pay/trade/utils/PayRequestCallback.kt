/*
 * Adapts ResultCallback to two caller-supplied functions. On each result, staticFun first receives
 * the request with code, msg and ticket. Then nextActionFun receives the request, order type, pay
 * type and ticket.
 */
package com.oplus.pay.trade.utils

import com.oplus.pay.biz.OrderType
import com.oplus.pay.subscription.ResultCallback
import com.oplus.pay.trade.model.PayRequest

class PayRequestCallback(
    private val payRequest: PayRequest,
    private var orderType: OrderType,
    private var payType: String,
    private val staticFun: (PayRequest, String?, String?, String?) -> Unit,
    private val nextActionFun: (PayRequest, OrderType, String, String?) -> Unit
) : ResultCallback {
    override fun onResult(code: String, msg: String, ticket: String, extra: String?) {
        staticFun.invoke(payRequest, code, msg, ticket)
        nextActionFun.invoke(payRequest, orderType, payType, ticket)
    }
}
