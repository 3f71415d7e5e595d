/*
 * Exposes read-only access to a payment order's business ID, channel code and contract code.
 */
package com.oplus.pay.trade.polling

/**
 * 支付订单只读字段
 */
interface PaymentOrderFields {
    fun getBusinessOrderId(): String?
    fun getChannelCode(): String?
    fun getContractCode(): String?
}
