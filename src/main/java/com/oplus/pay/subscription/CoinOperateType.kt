/*
 * Enumerates coin operation kinds; each operateType string equals its constant's name.
 */
package com.oplus.pay.subscription

enum class CoinOperateType(val operateType: String) {
    RECHARGE("RECHARGE"),
    CONSUME_REFUND("CONSUME_REFUND"),
    RECHARGE_REFUND("RECHARGE_REFUND"),
    CONSUME("CONSUME"),
    DEDUCT("DEDUCT"),
    PRESENT("PRESENT");
}
