/*
 * Wraps a holder and a position as a no-argument function that calls the holder's onToggleExpand
 * with that position.
 */
package com.oplus.pay.trade.adapter

class OnToggleExpandAction(
    private val holder: PaymentAggregateAdapter.PaymentAggregateViewHolder,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        performAction()
    }

    private fun performAction() {
        holder.onToggleExpand(position)
    }
}
