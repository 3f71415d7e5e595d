/*
 * Runs a dismiss callback when a local broadcast arrives for a given identity. register builds the
 * action from a fixed prefix plus the identity, registers with LocalBroadcastManager and returns
 * the receiver. The caller must keep that receiver and later pass it to unregister. The callback
 * is held through a SoftReference, so it may already be cleared when a broadcast comes.
 */
package com.oplus.pay.pp.sdk.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.pay.basic.PayLogUtil
import java.lang.ref.SoftReference

/**
 * 收到本地广播后执行关闭回调
 */
class TradeCenterNotifyReceiver(
    private val dismissFunc: SoftReference<() -> Unit>
) : BroadcastReceiver() {

    companion object {
        private const val TAG = "TradeCenterNotifyReceiver"

        fun register(context: Context, identity: String?, dismissFunc: () -> Unit): TradeCenterNotifyReceiver {
            val intentFilter = IntentFilter().apply {
                // A null identity is joined as the text "null", so every caller with a null
                // identity shares one action.
                addAction("com.oplus.pay.pp.sdk.receiver.TradeCenterNotifyReceiver" + identity)
            }
            val receiver = TradeCenterNotifyReceiver(SoftReference(dismissFunc))
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter)
            return receiver
        }

        /**
         * A null receiver is ignored, so this can be called even if register never ran.
         */
        fun unregister(context: Context, receiver: TradeCenterNotifyReceiver?) {
            receiver?.let {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(it)
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        PayLogUtil.logDebugWithTag(TAG, "onReceive")
        // If the callback has been cleared, the broadcast is only logged.
        dismissFunc.get()?.invoke()
    }
}
