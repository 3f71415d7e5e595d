/*
 * Dismisses the observer's payment password fragment if one exists, with the same effect as
 * StartCreatePaymentPassDismissFunc.
 */
package com.oplus.pay.safe.observer

/**
 * 关闭支付密码界面
 */
class StartModifyPaymentPassDismissFunc(
    private val observer: PaymentPassObserver
) : () -> Unit {
    override fun invoke() {
        val paymentPassFragment = observer.getPaymentPassFragment()
        paymentPassFragment?.apply {
            safeDismiss()
        }
    }
}
