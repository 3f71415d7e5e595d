/*
 * Maps yes, no and partial results to single-letter string codes.
 */
package com.oplus.pay.trade.utils

enum class RESULT(val type: String) {
    YES("Y"),
    NO("N"),
    PART("P")
}
