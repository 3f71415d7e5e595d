package com.oplus.pay.bank.observer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.oplus.pay.bank.ui.BankQuickPayActivity
import com.oplus.pay.bank.viewmodel.BankQuickPayViewModel
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.outcomes.OutcomesParam
import java.lang.ref.SoftReference

/**
 * Runs the bank-card quick pay of [BankQuickPayActivity]'s order: the order is paid once (not again
 * when the screen is recreated), its result goes back to BankQuickChannelHandler by local broadcast,
 * and the screen closes when the outcome of its own pay arrives or the pay ends without one.
 */
class BankQuickPayObserver(
    private val activityRef: SoftReference<BankQuickPayActivity>,
    private val viewModel: BankQuickPayViewModel
) : DefaultLifecycleObserver {

    private val outcomesReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val result = intent?.getSerializableExtra("com.oplus.pay.extra.outcomes") as? OutcomesParam ?: return
            // Before the pay request id is known the outcome is matched by its process token.
            val mine = if (viewModel.payReqId.value.isNullOrEmpty()) result.bizExt.processToken == viewModel.statusMessage.value
            else result.payOrder == viewModel.payReqId.value
            if (mine) activityRef.get()?.finish()
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        val activity = activityRef.get() ?: return
        viewModel.registerReceiver(activity, outcomesReceiver)
        if (viewModel.loading.value == true) return
        val orderInfo = viewModel.orderInfo.value
        if (orderInfo == null) {
            viewModel.localBroadcastCancel(activity, null)
            activity.finish()
            return
        }
        viewModel.queryOrderResult(activity, orderInfo, false, false, null, SoftReference {}).observe(owner) {
            when (it.status) {
                Status.SUCCESS -> viewModel.localBroadcastSuccess(activity, it.data ?: "", orderInfo)
                Status.ERROR -> {
                    if (viewModel.isShowLoadingCode(it.code) || viewModel.isDismissLoadingCode(it.code)) return@observe
                    if (!viewModel.checkSafeTip(activity, it.code, it.message, orderInfo, "1", true)) {
                        it.message?.let { msg -> ToastUtil.show(msg) }
                        activity.finish()
                    }
                    viewModel.localBroadcastCancel(activity, orderInfo)
                }
                Status.LOADING -> if (viewModel.isCaptchaCancelCode(it.code)) {
                    viewModel.localBroadcastCancel(activity, orderInfo)
                    activity.finish()
                }
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        activityRef.get()?.let { viewModel.unregisterReceiver(it, outcomesReceiver) }
    }
}
