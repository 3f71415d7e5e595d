/*
 * Pairs each order code with an integer; PAYMENT and RECHARGE both carry 0.
 */
package com.oplus.pay.biz

enum class OrderType(val type: String, val ori: Int) {
    PAYMENT("PAYMENT", 0),
    SIGN("SIGN", 2),
    SIGNANDPAY("SIGNANDPAY", 1),
    RECHARGE("RECHARGE", 0)
}
