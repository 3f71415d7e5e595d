/*
 * A no-argument callable that forwards to normalBack on the AcrossTradeCenterFragment given to its
 * constructor, so that method can be passed around as a () -> Unit.
 */
package com.oplus.pay.trade.ui.across

import kotlin.jvm.internal.FunctionReferenceImpl

public class AcrossTradeCenterFragmentAddQuitDialogObserver2 internal constructor(p0: Any?) : FunctionReferenceImpl(
    0, p0, AcrossTradeCenterFragment::class.java, "normalBack", "normalBack()V", 0
), () -> Unit {

    override fun invoke() {
        (receiver as AcrossTradeCenterFragment).normalBack()
    }
}
