/*
 * Receiver that sets the view model's loadingState to true for the home-data update action and
 * ignores any other broadcast.
 */
package com.oplus.pay.subscription.observer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.subscription.viewmodel.SubscriptionViewModel

class RefreshHomeDataInfoReceiver(private val viewModel: SubscriptionViewModel): BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // Case-insensitive compare; a null intent or action fails it.
        if ("com.oplus.pay.subscription.action.UPDATE_HOME_DATA".equals(intent?.action, true)) {
            PayLogUtil.logInfo("RefreshHomeDataInfoReceiver#refreshPage")
            // 更新最新的套餐信息
            viewModel.loadingState.setValue(true)
        }
    }
}
