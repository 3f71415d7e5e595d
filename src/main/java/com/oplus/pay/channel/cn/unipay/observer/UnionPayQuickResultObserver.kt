/*
 * Binds a quick-pay result broadcast receiver to an activity lifecycle. In onCreate it registers
 * the receiver through the view model, using the activity from activityRef. In onDestroy it asks
 * the view model to remove that receiver, or logs a warning if the activity is gone. The receiver
 * is built lazily on first use and reused afterwards, so registration and removal pass the same
 * instance. Only onCreate and onDestroy do work; the other callbacks use the defaults.
 */
package com.oplus.pay.channel.cn.unipay.observer

import android.content.BroadcastReceiver
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.channel.cn.ali.broadcast.UnionPayQuickResultBroadCast
import com.oplus.pay.channel.cn.unipay.viewmodel.UnionPayQuickPayViewModel
import java.lang.ref.SoftReference

/**
 * 快捷支付接收状态结果广播
 */
class UnionPayQuickResultObserver(
    private val activityRef: SoftReference<FragmentActivity>,
    private val viewModel: UnionPayQuickPayViewModel
) : DefaultLifecycleObserver {

    /**
     * NONE means no locking. The receiver is reached only through getReceiver from onCreate and
     * onDestroy, and it shares this observer's activity reference and view model.
     */
    private val receiver by lazy(LazyThreadSafetyMode.NONE) {
        UnionPayQuickResultBroadCast(activityRef, viewModel)
    }

    /**
     * PatchProxy may supply the receiver instead. Unpatched, this returns the lazy instance,
     * creating it on the first call.
     */
    private fun getReceiver(): BroadcastReceiver {
        val result = PatchProxy.proxy(
            arrayOf(),
            this,
            changeQuickRedirect,
            false,
            3443,
            emptyArray(),
            BroadcastReceiver::class.java
        )
        if (result.isSupported) {
            return result.result as BroadcastReceiver
        }
        return receiver
    }

    override fun onCreate(owner: LifecycleOwner) {
        if (PatchProxy.proxy(
                arrayOf(owner),
                this,
                changeQuickRedirect,
                false,
                3444,
                arrayOf(LifecycleOwner::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        super.onCreate(owner)
        //广播注册在onCreate
        activityRef.get()?.let {
            // Registration needs a live activity. If the soft reference was cleared, nothing is
            // registered, yet onDestroy will still attempt removal.
            viewModel.registerCreateDoneReceiver(it, getReceiver())
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        if (PatchProxy.proxy(
                arrayOf(owner),
                this,
                changeQuickRedirect,
                false,
                3445,
                arrayOf(LifecycleOwner::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        super.onDestroy(owner)
        // Removal also needs the activity. If it was reclaimed, only a warning is logged and the
        // receiver is not removed here.
        activityRef.get()?.let {
            viewModel.removeOutcomeReceiver(it, getReceiver())
        } ?: let {
            PayLogUtil.logWarnWithTag(
                UnionPayQuickResultObserver::class.java.simpleName,
                "onDestroy activityRef null"
            )
        }

    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    companion object {
        /**
         * Patch slot read by the PatchProxy guards in getReceiver, onCreate and onDestroy.
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

}
