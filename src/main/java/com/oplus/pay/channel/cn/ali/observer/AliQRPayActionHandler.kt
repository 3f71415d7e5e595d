/*
 * Maps the three StepListener callbacks onto the view model: the first and third set the
 * payCancelled and paySuccess flags, and the second calls payOrder with the stored order before
 * closing the activity.
 */
package com.oplus.pay.channel.cn.ali.observer

import androidx.fragment.app.FragmentActivity
import app.callback3.StepListener
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.channel.cn.viewmodel.AliQRPayViewModel
import java.lang.ref.SoftReference

/**
 * 扫一扫支付订阅者
 */
class AliQRPayActionHandler(activityRef: SoftReference<FragmentActivity>, private val viewModel: AliQRPayViewModel) : StepListener {

    /**
     * Held softly, so get() may return null once the activity is reclaimed; onSecond then skips
     * finish.
     */
    private val activityRef: SoftReference<FragmentActivity>

    override fun onFirst() {
        viewModel.payCancelled.value = true
    }

    override fun onSecond() {
        PayLogUtil.logWarnWithTag("AliQRPayObserver", "onExit")
        viewModel.payOrder(viewModel.orderInfo, viewModel.payReqId ?: "")
        val activity = activityRef.get()
        activity?.finish()
    }

    override fun onThird() {
        viewModel.paySuccess.value = true
    }

    init {
        this.activityRef = activityRef
    }
}
