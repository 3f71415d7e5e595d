/*
 * Ties an AliQuickResultBroadCast receiver to a lifecycle. onCreate registers it through the view
 * model and onDestroy unregisters it through the view model, both against the activity held by the
 * soft reference. If that reference has been cleared, the step is skipped without logging.
 */
package com.oplus.pay.channel.cn.ali.observer

import android.content.BroadcastReceiver
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.channel.cn.ali.broadcast.AliQuickResultBroadCast
import com.oplus.pay.channel.cn.viewmodel.AlipayQuickPayViewModel
import java.lang.ref.SoftReference
import kotlin.LazyThreadSafetyMode

/**
 *  支付宝快捷支付结果广播监听，随生命周期注册与注销
 */
class AliQuickResultObserver(
    private val activityRef: SoftReference<FragmentActivity>,
    private val viewModel: AlipayQuickPayViewModel
) : DefaultLifecycleObserver {

    /**
     * Created on first access in onCreate and reused afterwards, so register and unregister get
     * the same instance; NONE means no locking, so access must stay on one thread.
     */
    private val _outComesReceiver: BroadcastReceiver by lazy(LazyThreadSafetyMode.NONE) {
        AliQuickResultBroadCast(activityRef, viewModel)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        PayLogUtil.logInfoWithTag(TAG, "onCreate: registerOutComeResultReceiver")
        activityRef.get()?.also {
            viewModel.registerOutcomesReceiver(it, _outComesReceiver)
            PayLogUtil.logInfoWithTag(TAG, "onCreate: registerOutComeResultReceiver success")
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        activityRef.get()?.also {
            viewModel.unregisterOutcomesReceiver(it, _outComesReceiver)
        }
    }

    private companion object {
        private const val TAG = "AliQuickResultObserver"
    }
}
