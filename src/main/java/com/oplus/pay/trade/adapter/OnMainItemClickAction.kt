/*
 * Packs a view holder, aggregate, channel and position into a no-argument function that forwards
 * them to the holder's onMainItemClick.
 */
package com.oplus.pay.trade.adapter

import com.oplus.pay.channel.model.response.PaymentAggregate
import com.oplus.pay.channel.model.response.V2Channel

class OnMainItemClickAction(
    private val holder: PaymentAggregateAdapter.PaymentAggregateViewHolder,
    private val aggregate: PaymentAggregate,
    private val ch: V2Channel,
    private val pos: Int
) : () -> Unit {
    override fun invoke() {
        performAction()
    }

    private fun performAction() {
        // The position passed is the one captured at construction, not read again when the click
        // happens.
        holder.onMainItemClick(aggregate, ch, pos)
    }
}
