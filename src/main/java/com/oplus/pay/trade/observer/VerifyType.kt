/*
 * Names two verify methods, each with a string value and description.
 */
package com.oplus.pay.trade.observer

enum class VerifyType(val value: String, val desc: String) {
    PAYMENT_PASSWORD("payment_password", "支付密码支付"),
    PAYMENT_FINGERPRINT("payment_fingerprint", "指纹支付")
}
