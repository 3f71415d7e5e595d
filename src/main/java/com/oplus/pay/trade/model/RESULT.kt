/*
 * Maps yes and no to the one-letter codes returned by getType.
 */
package com.oplus.pay.trade.model

internal enum class RESULT(private val type: String) {
    YES("Y"),
    NO("N"),;

    fun getType(): String {
        return this.type
    }
}
