/*
 * Passes a broadcast's "reason" extra to a softly held callback when that extra is "recentapps" or
 * "homekey"; any other reason, or a missing one, is ignored.
 */
package com.oplus.pay.basic.util.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.lang.ref.SoftReference

class RecentlyReceiver(callback: SoftReference<Function1<String, Unit>>) : BroadcastReceiver() {
    private val callbackRef = callback

    override fun onReceive(context: Context, intent: Intent) {
        val reason = intent.getStringExtra("reason")
        reason?.let {
            when (reason) {
                "recentapps" -> {
                    // get() returns null once the callback has been reclaimed, and then nothing
                    // runs.
                    callbackRef.get()?.invoke("recentapps")
                }
                "homekey" -> {
                    callbackRef.get()?.invoke("homekey")
                }
            }
        }
    }
}
