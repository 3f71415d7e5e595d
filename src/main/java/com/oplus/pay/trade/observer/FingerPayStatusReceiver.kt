/*
 * Turns three broadcast actions into a downgrade result posted on the PaySafeViewModel.
 */
package com.oplus.pay.trade.observer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.oplus.pay.trade.viewmodel.PaySafeViewModel

import kotlin.Triple

class FingerPayStatusReceiver(private val viewModel: PaySafeViewModel, private val scene: String?) :
    BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // The quick-pay action name is per scene, and a null scene gives the suffix "null".
        val fastActionCode = "action_downgrade_quick_pay_${scene}"
        if (intent?.action == "param_finger_status" ||
            intent?.action == "reset_pwd_status" ||
            intent?.action == fastActionCode) {
            // Any extra that is not a DownGradleInfo becomes null through the safe cast below.
            val verifyType =
                intent?.extras?.getSerializable("action_downgrade_verify_type")
            // The Triple's second value is set only for the per-scene quick-pay action.
            viewModel.downGradleInfoResult.value = Triple(
                true,
                if (intent?.action == fastActionCode) "action_downgrade_quick_pay" else null,
                verifyType as? DownGradleInfo
            )
        }
    }
}
