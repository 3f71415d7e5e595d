/*
 * Runs after a signing result: it logs, sets the activity result to OK and notifies home data
 * observers to refresh.
 */
package com.oplus.pay.subscription.ui.out.quick

import android.app.Activity
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.subscription.observer.RefreshHomeDataInfoObserver

/**
 * 签约结果回调
 *
 * @property activity PreBackQuickPayRecommendActivity
 */
internal class SignResultCallbackFun(private val activity: PreBackQuickPayRecommendActivity) :
    kotlin.Function0<kotlin.Unit> {
    override operator fun invoke() {
        PayLogUtil.logInfoWithTag(
            "PreBackQuickPayRecommendActivity",
            "signResultCallbackFun"
        )
        // This only sets the result; the activity is not finished here.
        activity.setResult(Activity.RESULT_OK)
        RefreshHomeDataInfoObserver.notifyRefresh(activity)
    }
}
