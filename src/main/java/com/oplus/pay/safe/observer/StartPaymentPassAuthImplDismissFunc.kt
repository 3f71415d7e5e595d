/*
 * Dismisses the password fragment and then the scene container, and each step is skipped on its
 * own when null.
 */
package com.oplus.pay.safe.observer

/**
 * 关闭支付密码界面及场景容器
 */
class StartPaymentPassAuthImplDismissFunc(
    private val observer: PaymentPassObserver
): () -> Unit {
    override fun invoke() {
        observer.paymentPassFragment?.safeDismiss()
        observer.sceneContainer?.safeDismiss()
    }
}
