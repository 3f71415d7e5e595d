/*
 * Operation kinds, add or edit, carried as Int codes 0 and 1.
 */
package com.oplus.pay.trade.utils

/**
 * @Description 操作类型
 */
internal enum class Operator(val type: Int) {
    ADD(0),
    EDIT(1)
}
