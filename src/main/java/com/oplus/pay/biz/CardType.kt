/*
 * Stores each card code as a one-character string rather than an integer.
 */
package com.oplus.pay.biz

/**
 * 1贷记卡,0借记卡
 */
enum class CardType(val value: String) {
    CREDIT_CARD("1"),
    SAVE_DEPOSIT_CARD("0")
}
