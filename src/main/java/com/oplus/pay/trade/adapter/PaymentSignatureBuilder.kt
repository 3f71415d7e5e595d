/*
 * Builds a key from paymentCode, paymentType and paymentScene joined by underscores, with each
 * null written as an empty part.
 */
package com.oplus.pay.trade.adapter

import com.oplus.pay.channel.model.response.V2Channel

object PaymentSignatureBuilder : (V2Channel) -> CharSequence {
    override fun invoke(channel: V2Channel): CharSequence {
        return buildString {
            // For example, code A, type null and scene S give A__S, and three nulls give two
            // underscores.
            append(channel.paymentCode ?: "")
            append('_')
            append(channel.paymentType ?: "")
            append('_')
            append(channel.paymentScene ?: "")
        }
    }
}
