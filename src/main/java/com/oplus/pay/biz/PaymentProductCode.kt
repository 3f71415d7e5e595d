/*
 * Product codes; BizHelper reads APP_CASHIER as its app cashier code.
 */
package com.oplus.pay.biz

enum class PaymentProductCode(val type: String) {
    APP_CASHIER("APP_CASHIER"),
    APP_DIRECT_REQ_APP("APP_DIRECT_REQ_APP")
}
