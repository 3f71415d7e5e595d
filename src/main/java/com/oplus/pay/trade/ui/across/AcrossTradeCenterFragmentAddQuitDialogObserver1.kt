/*
 * A callable that holds a receiver and, when invoked with a Voucher, casts the receiver to
 * AcrossTradeCenterFragment and calls alertQuitSelectVoucher on it.
 */
package com.oplus.pay.trade.ui.across

import com.oplus.pay.subscription.model.response.Voucher
import kotlin.jvm.internal.FunctionReferenceImpl

public class AcrossTradeCenterFragmentAddQuitDialogObserver1 internal constructor(p0: Any?) : FunctionReferenceImpl(
    1, p0, AcrossTradeCenterFragment::class.java, "alertQuitSelectVoucher",
    "alertQuitSelectVoucher(Lcom/oplus/pay/subscription/model/response/Voucher;)V", 0
), (Voucher) -> Unit {

    /**
     * Throws ClassCastException if the object given to the constructor is not an
     * AcrossTradeCenterFragment.
     */
    override fun invoke(p0: Voucher) {
        (receiver as AcrossTradeCenterFragment).alertQuitSelectVoucher(p0)
    }
}
