/*
 * Verification kinds and dialog states, each held as a string value.
 */
package com.oplus.pay.safe.model

enum class SafeType(val value: String) {
    TYPE_FINGER("finger"),
    TYPE_CAPTCHA("captcha"),
    DIALOG_SHOW("1"),
    DIALOG_CANCEL("2")
}
