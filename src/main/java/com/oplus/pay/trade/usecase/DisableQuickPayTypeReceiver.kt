/*
 * Reads a pay type string from a broadcast extra and passes it to a callback held by a soft
 * reference; a missing extra becomes an empty string, and the broadcast is ignored once the
 * callback is cleared.
 */
package com.oplus.pay.trade.usecase

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import java.lang.ref.SoftReference

class DisableQuickPayTypeReceiver(
    private val callback: SoftReference<(String) -> Unit>
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val payTypeTmp = intent?.getStringExtra("extra_notify_fresh_paytype")
        callback.get()?.invoke(payTypeTmp ?: "")
    }

}
