/*
 * Closes the QR-pay activity when a payment result broadcast belongs to the current payment.
 * onReceive reads an OutcomesParam extra and matches it against the view model, by payReqId when
 * one is set and otherwise by channelToken against the broadcast's process token. If the soft
 * reference is cleared, nothing is finished.
 */
package com.oplus.pay.channel.cn.ali.observer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.channel.cn.viewmodel.AliQRPayViewModel
import com.oplus.pay.outcomes.OutcomesParam
import java.lang.ref.SoftReference

/**
 * Payment result broadcast for QR pay:
 * receives the payment result broadcast and finishes the activity
 */
class PayResultBroadCast(
    private val _ref: SoftReference<FragmentActivity>,
    private val viewModel: AliQRPayViewModel,
) : BroadcastReceiver() {

    /**
     * Passing 0 and 0 removes the exit animation.
     */
    private fun finishActivity() {
        _ref.get()?.apply {
            finish()
            overridePendingTransition(0, 0)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null) {
            PayLogUtil.logInfoWithTag("AliQRPayObserver", "PayResultBroadCast")
            //get serializableExtra
            val outcomesParam = intent.getSerializableExtra("com.oplus.pay.extra.outcomes") as? OutcomesParam
            val processToken = outcomesParam?.bizExt?.processToken
            val payRequestId = outcomesParam?.payOrder
            // With payReqId null or empty, the process token is the only match key.
            if (TextUtils.isEmpty(viewModel.payReqId)) {
                if (viewModel.channelToken == processToken) {
                    PayLogUtil.logInfoWithTag("AliQRPayObserver", "PayResultBroadCast processToken case ")
                    finishActivity()
                }
            } else {
                // Once payReqId is set, only payOrder decides and the process token is ignored.
                if (payRequestId == viewModel.payReqId) {
                    PayLogUtil.logInfoWithTag("AliQRPayObserver", "PayResultBroadCast payRequestId case ")
                    finishActivity()
                }
            }
        }
    }
}
