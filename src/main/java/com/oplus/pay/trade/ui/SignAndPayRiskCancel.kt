/*
 * Cancel action for sign-and-pay that calls finishPayOf with a reason ending in the resource's
 * code.
 */
package com.oplus.pay.trade.ui

import com.oplus.pay.basic.Resource

class SignAndPayRiskCancel(
    private val activity: DirectPayActivity,
    private val resource: Resource<String>,
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        DirectPayActivity.finishPayOf(activity, "direct pay risk cancel${resource.code}")
    }
}
