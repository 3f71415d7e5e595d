/*
 * Codes are lowercase, so INNER gives inner and OUTER gives outer.
 */
package com.oplus.pay.biz

enum class PayActionType(val value: String) {
    INNER("inner"),
    OUTER("outer")
}
