/*
 * Trade kinds ATTACHSIGNANDPAY and COMMON, each coded by its own name.
 */
package com.oplus.pay.biz

enum class TradeType(val type: String) {
    ATTACHSIGNANDPAY("ATTACHSIGNANDPAY"),
    COMMON("COMMON")
}
