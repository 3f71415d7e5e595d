/*
 * Hosts the Alipay QR payment replenishment flow by loading the order from the launch intent into
 * a shared AliQRPayViewModel and then handing the work to two lifecycle observers that use that
 * same view model. The order is parsed before super.onCreate, so the view model already holds it
 * and its token when the base class's setup runs. The window is then made fullscreen and, on
 * phones, the screen orientation is locked.
 */
package com.oplus.pay.channel.cn.ali.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.WindowManager
import androidx.lifecycle.ViewModelProvider
import com.oplus.pay.aab.api.ui.AabSupportActivity
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.channel.cn.ali.observer.AliQRPayObserver
import com.oplus.pay.channel.cn.ali.observer.ChannelPayPollingObserver
import com.oplus.pay.channel.cn.viewmodel.AliQRPayViewModel
import com.oplus.pay.order.model.request.OrderInfo
import java.lang.ref.SoftReference

class AliQRPayReplenishActivity : AabSupportActivity() {

    /**
     * ViewModelProvider scopes the view model to this activity, so its state survives
     * configuration changes. Unsynchronised lazy is used because it is only reached from the main
     * thread.
     */
    private val viewModel: AliQRPayViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this).get(AliQRPayViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        parseOrderInfo()
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        try {
            // Phones keep their current orientation: a phone held in landscape gets
            // SCREEN_ORIENTATION_LANDSCAPE, and any other state gets portrait. Non-phones are left
            // unspecified.
            requestedOrientation = when {
                DeviceInfoHelper.isPhone(AppContext.getAppContext()) -> {
                    if (resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    } else {
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                }
                else -> {
                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                }
            }
        } catch (e: IllegalStateException) {
            // 透明activity无法设置方向
            PayLogUtil.logWarnWithTag(
                TAG,
                "Cannot set orientation for translucent activity: ${e.message}"
            )
        }
        // Both observers wrap the activity in a SoftReference and share one view model, and they
        // are registered in this order.
        lifecycle.addObserver(ChannelPayPollingObserver(SoftReference(this), viewModel))
        // A non-null savedInstanceState tells the observer that the activity is being recreated
        // rather than launched for the first time.
        lifecycle.addObserver(AliQRPayObserver(SoftReference(this), viewModel, savedInstanceState != null))
    }

    private fun parseOrderInfo() {
        // If the extra is missing or is not an OrderInfo, both the order and the channel token
        // become null.
        val orderInfo: OrderInfo? = intent.getSerializableExtra("orderInfo") as? OrderInfo
        viewModel.orderInfo = orderInfo
        viewModel.channelToken = orderInfo?.bizExt?.processToken
    }

    companion object {
        fun start(context: Context, bundle: Bundle) {
            val intent = Intent(context, AliQRPayReplenishActivity::class.java)
            intent.putExtras(bundle)
            // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        private const val TAG = "AliQRPayReplenishActivity"
    }

    override fun canChangeOrientation(): Boolean {
        return false
    }
}
