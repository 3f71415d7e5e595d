/*
 * Quick-pay states VALID, CLOSING, CLOSED and NONE, each coded by its name.
 */
package com.oplus.pay.biz

enum class QuickPayStatus(val value: String) {
    VALID("VALID"),
    CLOSING("CLOSING"),
    CLOSED("CLOSED"),
    NONE("NONE")
}
