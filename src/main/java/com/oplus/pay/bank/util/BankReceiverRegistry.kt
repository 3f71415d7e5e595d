/*
 * Registers and removes a receiver on the process-local LocalBroadcastManager, listening only for
 * the bank pay action; the same receiver instance must be passed to unregisterReceiver.
 */
package com.oplus.pay.bank.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

object BankReceiverRegistry {
    fun registerReceiver(context: Context, broadcastReceiver: BroadcastReceiver) {
        val localBroadcastManager = LocalBroadcastManager.getInstance(context)

        val intentFilter = IntentFilter()
        intentFilter.addAction("com.oplus.pay.action.bankpay")
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter)
    }

    fun unregisterReceiver(context: Context, broadcastReceiver: BroadcastReceiver) {
        val localBroadcastManager = LocalBroadcastManager.getInstance(context)
        // This removes every filter this receiver was registered with.
        localBroadcastManager.unregisterReceiver(broadcastReceiver)
    }
}
