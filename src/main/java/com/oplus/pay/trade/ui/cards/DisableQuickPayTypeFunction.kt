/*
 * Wraps a fragment as a (String) -> Unit whose calls forward the string to
 * QuickPayTypesCardFragment.dispatchDisableQuickPayType.
 */
package com.oplus.pay.trade.ui.cards

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to QuickPayTypesCardFragment.disableQuickPayType
class DisableQuickPayTypeFunction internal constructor(owner: Any) :
    FunctionReferenceImpl(
        1, owner, QuickPayTypesCardFragment::class.java, "disableQuickPayType",
        "disableQuickPayType(Ljava/lang/String;)V", 0
    ), (String) -> Unit {
    /**
     * The receiver is the constructor's owner. Any other type fails this cast.
     */
    override fun invoke(p1: String) {
        QuickPayTypesCardFragment.dispatchDisableQuickPayType(receiver as QuickPayTypesCardFragment, p1)
    }
}
