/*
 * Bound reference to PayInfoCardFragment.freshPayInfo: invoke casts the stored receiver to that
 * fragment and forwards the Int unchanged.
 */
package com.oplus.pay.trade.ui.cards

import kotlin.jvm.internal.FunctionReferenceImpl

class UpdateBalanceSection8(receiver: Any) :
    FunctionReferenceImpl(1, receiver, PayInfoCardFragment::class.java, "freshPayInfo", "freshPayInfo(I)V", 0),
    Function1<Int, Unit> {
    override fun invoke(p1: Int) {
        (this.receiver as PayInfoCardFragment).freshPayInfo(p1)
    }
}
