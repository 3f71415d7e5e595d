/*
 * Enumerates refund reason codes: three concern kebi, plus OTHER_REASON.
 */
package com.oplus.pay.subscription

enum class RefundReason(val reason: String) {
    KEBI_RECHARGE_QUANTITY_ERROR("KEBI_RECHARGE_QUANTITY_ERROR"),
    KEBI_NOT_USE("KEBI_NOT_USE"),
    KEBI_NOT_USED_FOR_LONG_TIME("KEBI_NOT_USED_FOR_LONG_TIME"),
    OTHER_REASON("OTHER_REASON");
}
