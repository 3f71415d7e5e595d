/*
 * Runs after a pass step completes: it logs, reloads the activity's data from the quick-pay extra
 * in its shared view model, then notifies home data observers to refresh.
 */
package com.oplus.pay.subscription.ui.out.quick

import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.observer.RefreshHomeDataInfoObserver

/**
 * Pass完成回调
 * 
 * @property activity PreBackQuickPayRecommendActivity
 */
internal class PassDoneCallbackFunc(private val activity: PreBackQuickPayRecommendActivity) :
    kotlin.Function0<kotlin.Unit> {
    override operator fun invoke() {
        PayLogUtil.logInfoWithTag(
            "PreBackQuickPayRecommendActivity",
            "createPassDoneCallbackFunc"
        )
        // The extra is read from the shared view model at call time, so it is the latest value and
        // may be null.
        PreBackQuickPayRecommendActivity.reloadData(
            activity,
            PreBackQuickPayRecommendActivity.getShareViewModelOf(activity).quickPaySubscriptionExtra.value as QuickPaySubscriptionExtra?
        )
        RefreshHomeDataInfoObserver.notifyRefresh(activity)
    }
}
