/*
 * A three-string callable bound to an AcrossTradeCenterFragment, whose invoke passes its arguments
 * on to payCenterOutDialogClick.
 */
package com.oplus.pay.trade.ui.across

import kotlin.jvm.internal.FunctionReferenceImpl

public class AcrossTradeCenterFragmentAddQuitDialogObserver3 internal constructor(p0: Any?) : FunctionReferenceImpl(
    3, p0, AcrossTradeCenterFragment::class.java, "payCenterOutDialogClick",
    "payCenterOutDialogClick(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", 0
), (String, String, String) -> Unit {

    /**
     * The order is kept: p0, p1 and p2 become the method's first, second and third parameters.
     */
    override fun invoke(p0: String, p1: String, p2: String) {
        (receiver as AcrossTradeCenterFragment).payCenterOutDialogClick(p0, p1, p2)
    }
}
