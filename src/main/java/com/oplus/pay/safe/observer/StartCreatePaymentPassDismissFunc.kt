/*
 * Dismisses the observer's payment password fragment when invoked, and does nothing if it is null.
 */
package com.oplus.pay.safe.observer

/**
 * 关闭支付密码界面
 */
class StartCreatePaymentPassDismissFunc(
    private val observer: PaymentPassObserver
): () -> Unit {
    override fun invoke() {
        observer.getPaymentPassFragment()?.safeDismiss()
    }
}
