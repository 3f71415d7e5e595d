/*
 * Maps refund actions to string codes: APPLY_REFUND "1", REFUND_PROGRESS "2".
 */
package com.oplus.pay.subscription

enum class RefundType(val type: String) {
    APPLY_REFUND("1"),
    REFUND_PROGRESS("2");
}
