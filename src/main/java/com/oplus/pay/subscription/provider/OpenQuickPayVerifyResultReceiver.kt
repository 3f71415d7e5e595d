/*
 * Listens once on LocalBroadcastManager for a quick-pay verification outcome. When the
 * "key_quick_pay_verify_result" extra is present, it posts the result to the shared LiveData and
 * unregisters itself.
 */
package com.oplus.pay.subscription.provider

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.pay.subscription.model.response.OpenQuickPayVerifyResult

class OpenQuickPayVerifyResultReceiver(
    private val resultData: MutableLiveData<OpenQuickPayVerifyResult>
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A broadcast without this extra yields null and is ignored, and the receiver keeps
        // waiting.
        val intent = intent?.getSerializableExtra("key_quick_pay_verify_result") as OpenQuickPayVerifyResult?
        intent?.let {
            // Setting value directly relies on onReceive running on the main thread, as
            // LocalBroadcastManager delivers.
            resultData.value = it
            context?.let { c ->
                LocalBroadcastManager.getInstance(c)
                    .unregisterReceiver(this)
            }
        }

    }
}
