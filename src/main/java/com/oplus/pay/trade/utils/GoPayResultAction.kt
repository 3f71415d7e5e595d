/*
 * Deferred action that shows the safety tip for an order, using the result resource and order info
 * captured at construction.
 */
package com.oplus.pay.trade.utils

import androidx.activity.ComponentActivity
import com.oplus.pay.basic.Resource
import com.oplus.pay.order.model.request.OrderInfo

/**
 * 根据返回结果展示订单提示
 */
class GoPayResultAction(
    private val payHelper: PayHelper,
    private val resource: Resource<String>,
    private val orderInfo: OrderInfo
    ) : () -> Unit {
    override fun invoke() {
        // The last argument is "0" when the pay request token is null or empty and "1" otherwise.
        // The activity must be a ComponentActivity, or the cast throws.
        ViewHelper.checkSafeOrderTip(payHelper.activity as ComponentActivity , resource.code, resource.message, orderInfo, if (payHelper.payRequest.mToken.isNullOrEmpty())"0" else "1")
    }
}
