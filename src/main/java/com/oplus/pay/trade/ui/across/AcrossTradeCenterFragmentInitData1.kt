/*
 * A callback bound to an AcrossTradeCenterFragment.ResultFinisher that forwards two nullable
 * strings and a nullable OutcomesCode to its onReceiveResult. This lets the finisher be passed as
 * a plain function value.
 */
package com.oplus.pay.trade.ui.across

import com.oplus.pay.outcomes.OutcomesCode
import kotlin.jvm.internal.FunctionReferenceImpl

public class AcrossTradeCenterFragmentInitData1 internal constructor(p0: Any?) : FunctionReferenceImpl(
    3, p0, AcrossTradeCenterFragment.ResultFinisher::class.java, "onReceiveResult",
    "onReceiveResult(Ljava/lang/String;Ljava/lang/String;Lcom/oplus/pay/outcomes/OutcomesCode;)V", 0
), (String?, String?, OutcomesCode?) -> Unit {

    /**
     * Any of the three arguments may be null, and each reaches onReceiveResult unchanged and in
     * the same order.
     */
    override fun invoke(p0: String?, p1: String?, p2: OutcomesCode?) {
        (receiver as AcrossTradeCenterFragment.ResultFinisher).onReceiveResult(p0, p1, p2)
    }
}
