/*
 * Answers three StepListener callbacks for the DyQRPayViewModel screen. Two of them only set the
 * view model's busy or cancel status to true, while onSecond cancels the order and finishes the
 * activity.
 */
package com.oplus.pay.channel.cn.douyin.observer

import androidx.fragment.app.FragmentActivity
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.channel.cn.douyin.viewmodel.DyQRPayViewModel
import java.lang.ref.SoftReference
import app.callback3.StepListener

/**
 * @Desc 回调事件的响应
 */
class DyQRPayActionHandler(
    private val activityRef: SoftReference<FragmentActivity>,
    private val viewModel: DyQRPayViewModel
): StepListener {

    private companion object {
        const val TAG_POINT = "DyQRPayObserver"
    }

    override fun onThird() {
        viewModel.getBusyStatus().value = true
    }

    override fun onSecond() {
        PayLogUtil.logWarnWithTag(TAG_POINT, "onExit")
        // A null payReqId is sent as an empty string, and the activity closes afterwards only if
        // it is still held.
        viewModel.cancelExpiredOrder(viewModel.orderInfo, viewModel.payReqId.orEmpty())
        val activity = activityRef.get()
        activity?.run {
            finish()
        }
    }

    override fun onFirst() {
        viewModel.getCancelStatus().value = true
    }
}
