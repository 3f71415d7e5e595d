/*
 * Ties the registration of a DYQuickResultBroadCast to the activity lifecycle. The view model
 * registers it when the activity is created and unregisters it when the activity is destroyed. The
 * start, stop, pause and resume overrides only call the defaults.
 */
package com.oplus.pay.channel.cn.douyin.observer

import android.content.BroadcastReceiver
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.channel.cn.ali.broadcast.DYQuickResultBroadCast
import com.oplus.pay.channel.cn.douyin.viewmodel.DouYinQuickPayViewModel
import java.lang.ref.SoftReference
import kotlin.LazyThreadSafetyMode

/**
 * @Desc 抖音二压 广播监听类，监听activity的生命周期来处理广播的注册和撤销
 */
class DouYinQuickResultObserver(
    private val activityRef: SoftReference<FragmentActivity>,
    private val viewModel: DouYinQuickPayViewModel
): DefaultLifecycleObserver {

    /**
     * Created on first use without locking and then reused, so unregistering passes the same
     * instance that was registered.
     */
    private val outComesReceiver: BroadcastReceiver by lazy(LazyThreadSafetyMode.NONE) {
        DYQuickResultBroadCast(activityRef, viewModel)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // If the soft reference has already been cleared, nothing is registered.
        activityRef.get()?.apply {
            viewModel.registerOutcomesReceiver(this, outComesReceiver)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // With the activity gone, unregistering is skipped and only a warning is logged.
        activityRef.get()?.apply {
            viewModel.unregisterQuickPayReceiver(this, outComesReceiver)
        } ?: PayLogUtil.logWarnWithTag(TAG_POINT, "onDestroy activityRef null")
    }

    private companion object {
        const val TAG_POINT = "DouYinQuickResultObserver"
    }
}
