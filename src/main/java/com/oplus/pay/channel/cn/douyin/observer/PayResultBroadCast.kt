/*
 * Receives the payment-outcome broadcast for the DyQRPayViewModel screen and closes the held
 * activity without animation when the outcome matches the view model's order. It works like
 * DYPayResultBroadCast but reads the plain payReqId and orderNo fields and logs nothing on a
 * mismatch.
 */
package com.oplus.pay.channel.cn.douyin.observer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.channel.cn.douyin.viewmodel.DyQRPayViewModel
import com.oplus.pay.outcomes.OutcomesParam
import java.lang.ref.SoftReference

/**
 * @Desc 支付结果的分发
 */
class PayResultBroadCast (
    private val _ref: SoftReference<FragmentActivity>,
    private val viewModel: DyQRPayViewModel
): BroadcastReceiver() {

    /**
     * Does nothing once the soft reference is cleared, and the zero transitions turn off the exit
     * animation.
     */
    private fun finishActivity() {
        val activity = _ref.get()
        activity?.run {
            finish()
            overridePendingTransition(0, 0)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let {
            PayLogUtil.logInfoWithTag(TAG_POINT, "PayResultBroadCast")
            intent.getSerializableExtra("com.oplus.pay.extra.outcomes").let {
                val outcome = it as? OutcomesParam
                val processToken = outcome?.bizExt?.processToken
                val payRequestId = outcome?.payOrder

                // With no payReqId, orderNo is compared to processToken; otherwise payOrder must
                // equal payReqId. A missing outcome makes both ids null, so only a null orderNo
                // would then match.
                if (TextUtils.isEmpty(viewModel.payReqId)) {
                    if (viewModel.orderNo == processToken) {
                        PayLogUtil.logInfoWithTag(TAG_POINT, "PayResultBroadCast processToken case ")
                        finishActivity()
                    }
                } else {
                    if (payRequestId == viewModel.payReqId) {
                        PayLogUtil.logInfoWithTag(TAG_POINT, "PayResultBroadCast payRequestId case ")
                        finishActivity()
                    }
                }
            }
        }
    }

    private companion object {
        /**
         * This tag is the same one DyQRPayActionHandler uses, so logs from both classes appear
         * under it.
         */
        const val TAG_POINT = "DyQRPayObserver"
    }
}
