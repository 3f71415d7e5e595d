/*
 * Binds a local broadcast receiver to a lifecycle so any caller can ask the subscription home data
 * to refresh. sendRefreshBroadcast posts the update action through LocalBroadcastManager. The
 * observer registers a RefreshHomeDataInfoReceiver for that action when the owner is created and
 * unregisters it on destroy, both through the held activity.
 */
package com.oplus.pay.subscription.observer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.channel.model.CompatAabLifeLifecycle
import com.oplus.pay.subscription.viewmodel.SubscriptionViewModel
import java.lang.ref.SoftReference

/**
 * The activity is held softly; if it has been cleared, registration and unregistration are
 * skipped.
 */
class RefreshHomeDataInfoObserver(private val activityRef: SoftReference<Activity>, private val viewModel: SubscriptionViewModel): CompatAabLifeLifecycle() {

    private var receiver: RefreshHomeDataInfoReceiver? = null

    companion object {
        fun sendRefreshBroadcast(context: Context?) {
            // A null context sends nothing.
            if (context != null) {
                val intent = Intent().apply {
                    action = "com.oplus.pay.subscription.action.UPDATE_HOME_DATA"
                }
                // getInstance resolves to the application context, so this reaches receivers
                // registered through the activity.
                LocalBroadcastManager.getInstance(
                    context.applicationContext
                ).sendBroadcast(intent)
                PayLogUtil.logInfo("sendRefreshHomeDataBroadcast")
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // 注册广播
        receiver = RefreshHomeDataInfoReceiver(viewModel)
        activityRef.get()?.run {
            receiver?.let {
                LocalBroadcastManager.getInstance(this).registerReceiver(
                    it, IntentFilter().apply {
                        // Must match the action in sendRefreshBroadcast and in the receiver's
                        // check.
                        addAction("com.oplus.pay.subscription.action.UPDATE_HOME_DATA")
                    }
                )
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // 销毁广播
        receiver?.let {
            activityRef.get()?.run {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
            }
        }
    }
}
