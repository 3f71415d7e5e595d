/*
 * Holds the result flags N, Y and NO, each coded by its own name.
 */
package com.oplus.pay.biz

enum class BizResultType(val value: String) {
    N("N"),
    Y("Y"),
    NO("NO")
}
