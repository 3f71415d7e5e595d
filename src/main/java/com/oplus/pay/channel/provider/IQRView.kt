/*
 * ARouter contract for a QR payment view, shown on an activity with a step listener and an
 * optional dismiss callback, then updated with code data and loading state.
 */
package com.oplus.pay.channel.provider

import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.template.IProvider
import com.oplus.pay.basic.Resource
import qrcode.PayResultData
import app.callback3.StepListener
import java.lang.ref.SoftReference

interface IQRView : IProvider {
    fun showQrPayment(
        activity: FragmentActivity,
        dismiss: SoftReference<() -> Unit>?,
        stepListener: StepListener,
    )

    fun updateQrCode(data: Resource<PayResultData>?)

    fun showLoading()

    fun hideLoading()
}
