/*
 * A two-argument function object that passes each menu item click, with its position, unchanged to
 * the observer's handleItemClick.
 */
package com.oplus.pay.subscription.observer

import com.oplus.pay.subscription.model.response.PaymentMethodAndManagerMenuItem

internal class ItemClickReference(
    private val receiver: SubscriptionObserver
) : (Int, PaymentMethodAndManagerMenuItem) -> Unit {
    override fun invoke(position: Int, item: PaymentMethodAndManagerMenuItem) {
        receiver.handleItemClick(position, item)
    }
}
