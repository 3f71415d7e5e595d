/*
 * Names the cashier display modes, each coded by its own constant name.
 */
package com.oplus.pay.biz

enum class CashierShowType(val type: String) {
    NORMAL("NORMAL"),
    FAST_PAY("FAST_PAY"),
    DIRECT("DIRECT")
}
