/*
 * Clears input in the observer's paymentPassFragment, and does nothing when the fragment is null.
 */
package com.oplus.pay.safe.observer

/**
 * 清理支付密码输入数据
 */
class StartPaymentPassAuthImplClearFunc(
    private val observer: PaymentPassObserver
): () -> Unit {
    override fun invoke() {
        observer.paymentPassFragment?.clearInput()
    }
}
