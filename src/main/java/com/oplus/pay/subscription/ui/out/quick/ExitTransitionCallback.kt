/*
 * Finishes the recommend activity with its result once the quick-pay result arrives, then removes
 * the exit animation.
 */
package com.oplus.pay.subscription.ui.out.quick

import callback.QuickPayResultCallback

/**
 * 退出转场回调
 *
 * @property activity PreBackQuickPayRecommendActivity
 */
class ExitTransitionCallback(
    private val activity: PreBackQuickPayRecommendActivity
) : QuickPayResultCallback {
    override fun onResult() {
        activity.finishWithResult()
        // Zero for both animations is applied to the finish just above, so the activity closes
        // without a transition.
        @Suppress("DEPRECATION")
        activity.overridePendingTransition(0, 0)
    }
}
