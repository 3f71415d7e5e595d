/*
 * UnionPay environments carrying two-character string codes: TEST is "01" and RELEASE is "00".
 */
package com.oplus.pay.config.provider

enum class UnionPayEnv(val value: String) {
    TEST("01"), RELEASE("00")
}
