/*
 * Hosts a quick-pay flow for an order passed as a serializable intent extra. The order and its
 * process token go into the shared view model before the base onCreate, and cancelFlag records
 * whether the screen is being recreated. checkOrderSupported then picks the lifecycle observers:
 * one combined open-and-pay observer when it returns true, otherwise separate pay and result
 * observers. Every observer gets the activity through a SoftReference together with the same view
 * model.
 */
package com.oplus.pay.channel.cn.douyin.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.oplus.pay.aab.api.ui.AabSupportActivity
import com.oplus.pay.channel.cn.douyin.observer.DouYinOpenQuickAndPayObserver
import com.oplus.pay.channel.cn.douyin.observer.DouYinQuickPayObserver
import com.oplus.pay.channel.cn.douyin.observer.DouYinQuickResultObserver
import com.oplus.pay.channel.cn.douyin.viewmodel.DouYinQuickPayViewModel
import com.oplus.pay.order.model.request.OrderInfo
import java.lang.ref.SoftReference

class DouYinQuickPayActivity : AabSupportActivity() {

    private val viewModel: DouYinQuickPayViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this).get(DouYinQuickPayViewModel::class.java)
    }

    private fun loadOrderInfo() {
        // A missing extra or one of another type becomes null, which also leaves quickPayToken
        // null.
        viewModel.orderInfo.value = intent.getSerializableExtra(
            "orderInfo"
        ).let {
            if (it is OrderInfo) it else null
        }

        viewModel.quickPayToken.value = viewModel.orderInfo.value?.bizExt?.processToken
    }

    override fun canChangeOrientation() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the view model already holds the order when the base
        // class initialises.
        loadOrderInfo()
        super.onCreate(savedInstanceState)
        // True whenever saved state exists, for example after a configuration change or process
        // recreation.
        viewModel.cancelFlag.value = savedInstanceState != null

        // The two branches are exclusive: either one observer or two are added, never all three.
        viewModel.checkOrderSupported(viewModel.orderInfo.value).also {
            if (it) {
                lifecycle.addObserver(
                    DouYinOpenQuickAndPayObserver(SoftReference(this), viewModel)
                )
            } else {
                lifecycle.addObserver(
                    DouYinQuickPayObserver(SoftReference(this), viewModel)
                )

                lifecycle.addObserver(
                    DouYinQuickResultObserver(SoftReference(this), viewModel)
                )
            }
        }
    }

    companion object {

        fun start(context: Context, bundle: Bundle) {
            Intent(context, DouYinQuickPayActivity::class.java)
                .apply {
                    putExtras(bundle)
                    // A non-Activity context has no task to join, so NEW_TASK is needed to start
                    // the activity from it.
                    if (context !is Activity) {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                }
                .also { context.startActivity(it) }
        }

    }
}
