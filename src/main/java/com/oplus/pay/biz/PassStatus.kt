/*
 * Pass states VALID, DEVICE_INVALID, FROZEN and NONE, each coded by its name.
 */
package com.oplus.pay.biz

enum class PassStatus(val type: String) {
    VALID("VALID"),
    DEVICE_INVALID("DEVICE_INVALID"),
    FROZEN("FROZEN"),
    NONE("NONE")
}
