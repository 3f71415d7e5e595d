/*
 * Fills the view model from the starting intent before the base onCreate runs, then attaches two
 * lifecycle observers that share that view model and a soft reference to this screen. The view
 * model comes from ViewModelProvider, so it outlives a configuration change.
 */
package com.oplus.pay.channel.cn.wx.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.oplus.pay.aab.api.ui.AabSupportActivity
import com.oplus.pay.channel.cn.wx.ui.observer.ChannelPayPollingObserver
import com.oplus.pay.channel.cn.wx.ui.observer.WxQRPayObserver
import com.oplus.pay.channel.cn.wx.viewmodel.WxQRPayViewModel
import com.oplus.pay.order.model.request.OrderInfo
import java.lang.ref.SoftReference

/**
 * The wechat QR pay screen of WxQRpayChannelHandler.replenishAndPay, as its alipay twin AliQRPayReplenishActivity:
 * the order comes under "orderInfo"; the polling observer and the QR pay observer run the pay and its sheet.
 */
class WxQRPayReplenishActivity : AabSupportActivity() {

    private val viewModel by lazy(LazyThreadSafetyMode.NONE) { ViewModelProvider(this).get(WxQRPayViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing extra, or one that is not an OrderInfo, leaves orderInfo null, and payToken is
        // then null as well.
        val orderInfo = intent.getSerializableExtra("orderInfo") as? OrderInfo
        viewModel.orderInfo = orderInfo
        viewModel.payToken = orderInfo?.bizExt?.processToken
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(ChannelPayPollingObserver(SoftReference(this), viewModel))
        // The last argument is true only when the activity is being recreated from saved state.
        lifecycle.addObserver(WxQRPayObserver(SoftReference(this), viewModel, savedInstanceState != null))
    }

    override fun canChangeOrientation(): Boolean = false

    companion object {
        fun start(context: Context, bundle: Bundle) {
            val intent = Intent(context, WxQRPayReplenishActivity::class.java).putExtras(bundle)
            // A context that is not an activity has no task to start into, so NEW_TASK is needed
            // for startActivity to work from it.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
