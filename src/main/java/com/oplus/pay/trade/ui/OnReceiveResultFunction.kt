/*
 * Adapts a three-argument result callback to the activity: error code, message and outcome pass
 * unchanged to DirectPayActivity.finishOnPayResultOf.
 */
package com.oplus.pay.trade.ui

import com.oplus.pay.outcomes.OutcomesCode

class OnReceiveResultFunction(private val activity: DirectPayActivity) : kotlin.jvm.functions.Function3<String, String, OutcomesCode, kotlin.Unit> {
    override fun invoke(errorCode: String, message: String, outcomesCode: OutcomesCode) {
        DirectPayActivity.finishOnPayResultOf(activity, errorCode, message, outcomesCode)
    }
}
