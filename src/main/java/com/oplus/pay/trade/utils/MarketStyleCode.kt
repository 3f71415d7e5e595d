/*
 * Styles for showing marketing campaign text; each styleCode string matches its constant's name.
 */
package com.oplus.pay.trade.utils

/**
 * @Description 营销活动文案展示的类型：
 */
enum class MarketStyleCode(val styleCode: String) {
    PAYMENT_TEXT_YELLOW("PAYMENT_TEXT_YELLOW"),
    PAYMENT_TEXT_ONLY("PAYMENT_TEXT_ONLY"),
    SUBSCRIPTS_RED("SUBSCRIPTS_RED"),
    SIGNING_FREE_PWD_TEXT_ONLY("SIGNING_FREE_PWD_TEXT_ONLY")
}
