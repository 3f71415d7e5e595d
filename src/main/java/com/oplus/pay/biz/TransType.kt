/*
 * Transaction kinds, including both PAYMENT and PAY, each coded by its name.
 */
package com.oplus.pay.biz

enum class TransType(val type: String) {
    PAYMENT("PAYMENT"),
    PAY("PAY"),
    SIGN("SIGN"),
    SIGNANDPAY("SIGNANDPAY")
}
