/*
 * Acts as a one-shot local broadcast receiver. It copies a fingerprint-pay opening result from the
 * intent's "key_open_finger_pay_result" extra into the supplied LiveData, then unregisters itself
 * from LocalBroadcastManager.
 */
package com.oplus.pay.subscription.provider

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.pay.subscription.model.OpenFingerPayResult

class OpenFingerPayResultReceiver(
    private val resultData: MutableLiveData<OpenFingerPayResult>
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // If the extra is missing, this is null, so nothing is published and the receiver stays
        // registered.
        val intent = intent?.getSerializableExtra("key_open_finger_pay_result") as OpenFingerPayResult?
        intent?.let {
            resultData.value = it
            // Unregistering happens only after a result is delivered, so the LiveData is updated
            // at most once per registration.
            context?.let { c ->
                LocalBroadcastManager.getInstance(c)
                    .unregisterReceiver(this)
            }
        }

    }
}
