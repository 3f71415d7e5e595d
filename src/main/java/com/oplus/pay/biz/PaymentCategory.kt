/*
 * Payment categories EWALLET and CARRIER_BILLING, each coded by its own name.
 */
package com.oplus.pay.biz

enum class PaymentCategory(val value: String) {
    EWALLET("EWALLET"),
    CARRIER_BILLING("CARRIER_BILLING")
}
