/*
 * Wraps a list of SubscribeAndOrderMenuItem entries; the list itself may be null.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

@Keep
class SubscribeAndOrder(
    val subscribeAndOrderMenuList: List<SubscribeAndOrderMenuItem>?
)
