/*
 * Hosts the UnionPay quick-pay flow. The serialized OrderInfo from the launching intent is loaded
 * into the view model, together with its process token as the return code. Two lifecycle observers
 * that share that view model are then attached. The channel-available flag records whether the
 * activity is being recreated from saved state.
 */
package com.oplus.pay.channel.cn.unipay.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.oplus.pay.aab.api.ui.AabSupportActivity
import com.oplus.pay.channel.cn.unipay.observer.UnionPayQuickPayObserver
import com.oplus.pay.channel.cn.unipay.observer.UnionPayQuickResultObserver
import com.oplus.pay.channel.cn.unipay.viewmodel.UnionPayQuickPayViewModel
import com.oplus.pay.order.model.request.OrderInfo
import java.lang.ref.SoftReference
import kotlin.LazyThreadSafetyMode
import kotlin.lazy

@Suppress("UNCHECKED_CAST")
class UnionPayQuickPayActivity : AabSupportActivity() {

    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this).get(UnionPayQuickPayViewModel::class.java)
    }

    override fun canChangeOrientation(): Boolean = true

    companion object {

        fun start(context: Context, bundle: Bundle) {
            val intent = Intent(context, UnionPayQuickPayActivity::class.java).apply {
                putExtras(bundle)
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private fun loadOrderInfo() {
        // A missing extra or another type yields null, which then also clears the return code.
        val orderInfo = intent.getSerializableExtra("orderInfo") as? OrderInfo
        viewModel.getOrderInfo().value = orderInfo
        viewModel.getReturnCode().value = orderInfo?.bizExt?.processToken
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the view model already holds the order when the base
        // class's onCreate executes.
        loadOrderInfo()
        super.onCreate(savedInstanceState)
        // True only when the activity is restored from saved state, false on a fresh launch.
        viewModel.getChannelAvailable().value = savedInstanceState != null
        lifecycle.addObserver(UnionPayQuickPayObserver(SoftReference(this), viewModel))
        lifecycle.addObserver(UnionPayQuickResultObserver(SoftReference(this), viewModel))
    }
}
