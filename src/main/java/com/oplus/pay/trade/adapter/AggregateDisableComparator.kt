/*
 * Sorts channels by their disable field; compareValues puts a null disable first.
 */
package com.oplus.pay.trade.adapter

import com.oplus.pay.channel.model.response.V2Channel

class AggregateDisableComparator<T> : Comparator<V2Channel> {
    override fun compare(first: V2Channel, second: V2Channel): Int {
        return compareValues(first.disable, second.disable)
    }
}
