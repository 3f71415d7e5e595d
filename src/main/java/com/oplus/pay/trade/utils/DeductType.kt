/*
 * Deduction types, each carried as a string code from "1" to "3".
 */
package com.oplus.pay.trade.utils

/**
 * @Description 扣款类型
 */
internal enum class DeductType(val type: String) {
    NO_USE("1"),
    USE_FULL_DEDUCTION("2"),
    CUSTOM_DEDUCTION("3")
}
