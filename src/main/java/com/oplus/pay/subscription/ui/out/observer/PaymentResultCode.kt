/*
 * Holds one fixed result code string as a shared read-only value.
 */
package com.oplus.pay.subscription.ui.out.observer

object PaymentResultCode {
    val code: String = "20119"
}
