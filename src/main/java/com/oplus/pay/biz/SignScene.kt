/*
 * Holds the single sign scene QUICK_PAY_SIGN, coded by its own name.
 */
package com.oplus.pay.biz

enum class SignScene(val type: String) {
    QUICK_PAY_SIGN("QUICK_PAY_SIGN")
}
