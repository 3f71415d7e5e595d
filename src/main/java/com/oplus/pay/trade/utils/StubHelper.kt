/*
 * Offers updateFlag as a call site, and the object keeps no state.
 */
package com.oplus.pay.trade.utils

object StubHelper {

    // No-op.
    fun updateFlag(value: Boolean) {
    }
}
