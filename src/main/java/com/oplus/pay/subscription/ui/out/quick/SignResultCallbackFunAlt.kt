/*
 * Does the same as SignResultCallbackFun: it logs the same tag and message, sets RESULT_OK on the
 * activity and triggers a home data refresh.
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
internal class SignResultCallbackFunAlt(private val activity: PreBackQuickPayRecommendActivity) :
    kotlin.Function0<kotlin.Unit> {
    override operator fun invoke() {
        PayLogUtil.logInfoWithTag(
            "PreBackQuickPayRecommendActivity",
            "signResultCallbackFun"
        )
        // The caller receives RESULT_OK only when the activity finishes, and nothing here finishes
        // it.
        activity.setResult(Activity.RESULT_OK)
        RefreshHomeDataInfoObserver.notifyRefresh(activity)
    }
}
