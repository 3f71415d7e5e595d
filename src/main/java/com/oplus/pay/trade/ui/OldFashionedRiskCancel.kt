/*
 * Ends the direct-pay flow via finishPayOf; the resource's code is appended to the reason without
 * a separator.
 */
package com.oplus.pay.trade.ui

import com.oplus.pay.basic.Resource

class OldFashionedRiskCancel(
    private val activity: DirectPayActivity,
    private val resource: Resource<String>,
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        DirectPayActivity.finishPayOf(activity, "direct pay risk cancel${resource.code}")
    }
}
