/*
 * Names the two recommendation types, each carrying its string form.
 */
package com.oplus.pay.outcomes.observer

enum class RecommendationType(val type: String) {
    OPEN("OPEN"),
    CLOSE("CLOSE")
}
