/*
 * Pairs each scene code with a description; only NATIVE_PAY differs, described as QR_PAY.
 */
package com.oplus.pay.biz

enum class PaymentScene(val type: String, val desc: String) {
    APP_PAY("APP_PAY", "APP_PAY"),
    H5_PAY("H5_PAY", "H5_PAY"),
    NATIVE_PAY("NATIVE_PAY", "QR_PAY")
}
