/*
 * Pairs each voucher state with a string code from "1" to "5".
 */
package com.oplus.pay.marketing.model.response

enum class MarketingBitVouStatue(val statue: String) {
    DEFAULT("1"),
    RETRY("2"),
    UNAVAILABLE("3"),
    RECEIVED("4"),
    USE("5")
}
