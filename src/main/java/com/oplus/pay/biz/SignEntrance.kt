/*
 * Sign entry points; only COIN_MARKETING differs, carrying the code RECHARGE_BANNER.
 */
package com.oplus.pay.biz

enum class SignEntrance(val type: String) {
    PAY_RESULT_PASTER_POPOVER_PULL_ASSET("PAY_RESULT_PASTER_POPOVER_PULL_ASSET"),
    PAY_RESULT_MARKETING("PAY_RESULT_MARKETING"),
    COIN_MARKETING("RECHARGE_BANNER")
}
