/*
 * Receives a PassInfo result; the other three hooks default to doing nothing.
 */
package com.oplus.pay.safe.ui

import pay.model.PassInfo

interface PaymentPassCallback {
    fun onResult(passInfo: PassInfo)
    fun onResetPass() {}
    fun onDismiss() {}
    fun onSwitchFingerPay() {}
}
