/*
 * Refund progress states; each status string equals its constant name.
 */
package com.oplus.pay.subscription

enum class RefundStatus(val status: String) {
    INIT("INIT"),
    APPROVING("APPROVING"),
    OK("OK"),
    FAIL("FAIL"),
    OFFLINE("OFFLINE");
}
