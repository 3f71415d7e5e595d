/*
 * Fingerprint states VALID, CLOSED and NONE, each coded by its own name.
 */
package com.oplus.pay.biz

enum class FingerPrintStatus(val type: String) {
    VALID("VALID"),
    CLOSED("CLOSED"),
    NONE("NONE")
}
