/*
 * Invoking it calls onDataChanged on the adapter's dataChangeListener when one is set, and
 * otherwise does nothing.
 */
package com.oplus.pay.trade.adapter

class MorePaymentMethodsCallback(private val adapter: PaymentAggregateAdapter) : () -> Unit {
    override fun invoke() {
        performAction()
    }

    private fun performAction() {
        adapter.dataChangeListener?.onDataChanged()
    }
}
