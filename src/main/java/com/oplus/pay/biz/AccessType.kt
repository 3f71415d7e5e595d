/*
 * Pairs each access channel constant with a string code identical to its name.
 */
package com.oplus.pay.biz

enum class AccessType(val type: String) {
    APP("APP"),
    MWEB("MWEB")
}
