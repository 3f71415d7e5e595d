/*
 * Outcome constants for fingerprint operations, each paired with a distinct integer code in type.
 */
package com.oplus.pay.safe.model

enum class FingerPrintCode(val type: Int) {
    SUCCESS(200),
    ERROR_NET(201),
    ERROR_LOCAL(1000),
    ERROR_PARSE(1002),
    ERROR_INIT(1003),
    ERROR_VERIFY(1005),
    ERROR_THREAD(1006),
    ERROR_UNKNOWN(500005),
    ERROR_CAPTCHA_CANCEL(500006),
}
