/*
 * Closes the QR payment screen when an outcomes broadcast belongs to the payment held in
 * WxQRPayViewModel. The view model's payReqId picks the match key. With no request id, the
 * broadcast's process token is compared to payToken. Otherwise its payOrder is compared to
 * payReqId.
 */
package com.oplus.pay.channel.cn.wx.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.channel.cn.wx.viewmodel.WxQRPayViewModel
import com.oplus.pay.outcomes.OutcomesParam
import java.lang.ref.SoftReference

/**
 * 扫码支付结束后的通知
 */
class WxQRResultBroadCast(
    _ref: SoftReference<FragmentActivity>,
    private val viewModel: WxQRPayViewModel
) : BroadcastReceiver() {

    /**
     * This is a soft reference, so the receiver does not keep the activity alive, and
     * finishActivity skips closing once it is cleared.
     */
    private val activityRef = _ref

    private fun finishActivity() {
        activityRef.get()?.let {
            it.finish()
            it.overridePendingTransition(0, 0) //禁用activity启动和关闭动画
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let {
            PayLogUtil.logInfoWithTag("WxQRResultBroadCast", "PayResultBroadCast")
            val outcomesParam =
                (it.getSerializableExtra("com.oplus.pay.extra.outcomes") as? OutcomesParam)
            val payToken = outcomesParam?.bizExt?.processToken
            val payOrder = outcomesParam?.payOrder
            // A null or empty payReqId selects token matching. For example, payReqId "R1" with
            // payOrder "R1" takes the else branch and closes the screen, while payOrder "R2"
            // leaves it open.
            if (TextUtils.isEmpty(viewModel.payReqId)) {
                if (viewModel.payToken == payToken) {
                    PayLogUtil.logInfoWithTag("WxQRResultBroadCast", "PayResultBroadCast processToken case")
                    finishActivity()
                }
            } else {
                if (payOrder == viewModel.payReqId) {
                    PayLogUtil.logInfoWithTag("WxQRResultBroadCast", "PayResultBroadCast payRequestId case")
                    finishActivity()
                }
            }
            PayLogUtil.logInfoWithTag("WxQRResultBroadCast", "PayResultBroadCast end")
        }
    }

}
