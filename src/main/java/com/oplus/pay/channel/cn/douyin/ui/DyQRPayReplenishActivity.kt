/*
 * Hosts a full-screen QR payment screen. A caller opens it through the companion start method with
 * a bundle whose "orderInfo" extra fills a DyQRPayViewModel before the base onCreate runs. On
 * phones it then locks the orientation to the one the device shows at creation. It registers two
 * lifecycle observers that share that view model and reach the activity through soft references.
 * The state != null flag tells DyQRPayObserver whether the activity is being recreated.
 */
package com.oplus.pay.channel.cn.douyin.ui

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
import com.oplus.pay.channel.cn.douyin.observer.ChannelPayPollingObserver
import com.oplus.pay.channel.cn.douyin.observer.DyQRPayObserver
import com.oplus.pay.channel.cn.douyin.viewmodel.DyQRPayViewModel
import com.oplus.pay.order.model.request.OrderInfo
import java.lang.ref.SoftReference

class DyQRPayReplenishActivity : AabSupportActivity() {

    companion object {
        /**
         * Start target activity.
         */
        fun start(context: Context, bundle: Bundle) {
            val intent = Intent(context, DyQRPayReplenishActivity::class.java)
            intent.putExtras(bundle)
            // A context that is not an Activity has no task to join, so startActivity would throw
            // without FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * ViewModelProvider returns the same instance across configuration changes, so the order
     * loaded here survives rotation. NONE skips locking, and the shown code reads it only from
     * lifecycle callbacks.
     */
    private val _viewModel by lazy(LazyThreadSafetyMode.NONE) { ViewModelProvider(this)[DyQRPayViewModel::class.java] }

    private fun getViewModel(): DyQRPayViewModel {
        return _viewModel
    }

    private fun loadOrderInfo() {
        // If the extra is missing or is not an OrderInfo, the result is null and both orderInfo
        // and orderNo stay null. orderNo is taken from the order's processToken.
        val orderInfo = intent.getSerializableExtra("orderInfo") as? OrderInfo
        getViewModel().orderInfo = orderInfo
        getViewModel().orderNo = orderInfo?.bizExt?.processToken
    }

    public override fun onCreate(state: Bundle?) {
        // The view model is filled before super.onCreate, so it already holds the order when the
        // base class's creation runs.
        loadOrderInfo()
        super.onCreate(state)
        // 全面屏适配
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        // This is read once at creation. A phone held sideways opens in landscape and stays there,
        // because of the lock below and canChangeOrientation returning false.
        val orientation = resources?.configuration?.orientation
        // Setting requestedOrientation can throw IllegalStateException for translucent activities
        // on some Android versions. Here the failure is only logged and creation continues.
        try {
            requestedOrientation = if (DeviceInfoHelper.isPhone(AppContext.getAppContext())) {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // 设备为正常设备，处于横屏位置，界面横向显示
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                } else {
                    // 设备为正常设备，非横屏位置，界面竖向显示
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            } else {
                // Devices that are not phones leave the choice to the system, so they can still
                // rotate.
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
        } catch (e: IllegalStateException) {
            PayLogUtil.logWarnWithTag(
                "DyQRPayReplenishActivity",
                "Cannot set orientation for translucent activity: ${e.message}"
            )
        }

        // Both observers get the same view model instance, so state one writes there is visible to
        // the other.
        lifecycle.addObserver(ChannelPayPollingObserver(SoftReference(this), getViewModel()))
        // state is non-null only when the activity is recreated from saved instance state, so this
        // flag is false on a first launch.
        lifecycle.addObserver(DyQRPayObserver(SoftReference(this), getViewModel(), state != null))
    }

    override fun onStart() {
        super.onStart()
        PayLogUtil.logDebugWithTag(
            "DyQRPayReplenishActivity",
            "DyQRPayReplenishActivity onStart " +
                    "resources.configuration.orientation=" + resources?.configuration?.orientation
        )
    }

    /**
     * This tells the base class the orientation must not change, matching the lock set in
     * onCreate.
     */
    override fun canChangeOrientation(): Boolean {
        return false
    }

}
