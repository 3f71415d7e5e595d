/*
 * Maps StepListener callbacks onto WxQRPayViewModel: one sets loading, one sets cancelResult, and
 * one resubmits the order and closes the screen.
 */
package com.oplus.pay.channel.cn.wx.ui.observer

import androidx.fragment.app.FragmentActivity
import app.callback3.StepListener
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.channel.cn.wx.viewmodel.WxQRPayViewModel
import java.lang.ref.SoftReference

internal class WxQRPayActionHandler(
    private val activityRef: SoftReference<FragmentActivity>,
    private val viewModel: WxQRPayViewModel
) : StepListener {

    override fun onThird() {
        viewModel.loading.value = true
    }

    override fun onFirst() {
        viewModel.cancelResult.value = true
    }


    override fun onSecond() {
        PayLogUtil.logWarnWithTag(TAG, "onExit")
        val orderInfo = viewModel.orderInfo
        val payReqId = viewModel.payReqId
        // A null payReqId is sent as an empty string. If the soft-referenced activity was already
        // cleared, the order still goes out and only finish is skipped.
        viewModel.startPayOrder(orderInfo, payReqId ?: "")
        activityRef.get()?.finish()
    }

    companion object {
        private const val TAG = "WxQRPayObserver"
    }
}
