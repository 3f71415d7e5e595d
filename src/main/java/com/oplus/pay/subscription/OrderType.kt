/*
 * Enumerates order result kinds, including partial refunds; each type string equals its constant's
 * name.
 */
package com.oplus.pay.subscription

enum class OrderType(val type: String) {
    PAYMENT_SUCCESS("PAYMENT_SUCCESS"),
    REFUND_SUCCESS("REFUND_SUCCESS"),
    REFUND_FAILURE("REFUND_FAILURE"),
    OFFLINE_REFUND("OFFLINE_REFUND"),
    PAYMENT_FAILURE("PAYMENT_FAILURE"),
    PARTIAL_REFUND_SUCCESS("PARTIAL_REFUND_SUCCESS");
}
