/*
 * Holds a broadcast receiver that reloads payment types when a bank card is unbound, reaching the
 * reload callback only through a soft reference.
 */
package com.oplus.pay.trade.usecase

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.lang.ref.SoftReference

class RefreshPayTypesBroadCastMgr(onReLoadPayTypes: SoftReference<() -> Unit>) {
    val receiver: BankCardBroadCast

    init {
        receiver = BankCardBroadCast(onReLoadPayTypes)
    }

    class BankCardBroadCast(private val onReLoadPayTypes: SoftReference<() -> Unit>) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "com.oplus.pay.action.unbindBank") {
                // Once memory pressure clears the soft reference, get returns null and the
                // broadcast is ignored.
                onReLoadPayTypes.get()?.invoke()
            }
        }
    }
}
