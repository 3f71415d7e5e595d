/*
 * Listens for a payment outcome broadcast and closes the recharge activity when that outcome
 * belongs to the current request. onReceive reads the outcome parameters and the result code from
 * the intent extras. It compares the broadcast's process token with the one held in the view
 * model's payRequestData, and on a match it calls finishActivity. The activity is held through a
 * SoftReference, so the receiver does not keep it alive, and finishing does nothing once the
 * activity is gone.
 */
package com.oplus.pay.trade.ui.cocoin.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.outcomes.OutcomesCode
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.trade.viewmodel.CocoinRechargeViewModel

import java.lang.ref.SoftReference

/**
 * 充值结果 广播接收
 */
class CocoinRechargeBroadCast(
    _ref: SoftReference<AppCompatActivity>,
    viewModel: CocoinRechargeViewModel,
) : BroadcastReceiver() {
    companion object {
        /**
         * Patch代理类切换标志
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
    private val activityRef = _ref
    private val viewModel = viewModel

    /**
     * 触发关闭
     */
    private fun finishActivity() {
        // When a patch redirect is installed and reports this call as supported, the patched code
        // runs and the original body is skipped; the same guard opens the methods of the classes
        // below.
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 18301, arrayOf<Class<*>>(), Void.TYPE).isSupported)
        {
            return
        }


        // get() may return null after the activity has been collected, and the safe-call run block
        // then skips finishing.
        val activity = activityRef.get()
        activity?.run{
            finish()
            // A zero enter and exit animation after finish() closes the screen without a
            // transition.
            overridePendingTransition(0,0)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (PatchProxy.proxy(arrayOf<Any?>(context, intent), this, changeQuickRedirect, false, 18300,
                arrayOf<Class<*>>(Context::class.java, Intent::class.java), Void.TYPE).isSupported)
        {
            return
        }

        intent?.run {
            PayLogUtil.logInfoWithTag("CocoinRechargeBroadCast", "PayResultBroadCast")

            // Both extras are read with safe casts, so an extra that is missing or of another type
            // becomes null instead of throwing.
            val outcomesParam = getSerializableExtra("com.oplus.pay.extra.outcomes") as? OutcomesParam
            val outcomesCode = getSerializableExtra("com.oplus.pay.extra.outcomes.result") as? OutcomesCode
            val processToken = outcomesParam?.bizExt?.processToken
            val code = outcomesCode?.code
            PayLogUtil.logInfoWithTag(
                "CocoinRechargeBroadCast",
                "PayResultBroadCast code: $code msg: ${outcomesCode?.msg}"
            )
            //只有 token 相同才处理，结果码 1004 不关闭
            if (viewModel.payRequestData.value?.processToken == processToken && code != 1004) {
                // A null also matches: if the view model's token and the broadcast's token are
                // both null, the activity closes. A null code is not 1004, so it closes as well.
                PayLogUtil.logInfoWithTag("CocoinRechargeBroadCast", "PayResultBroadCast processToken case")
                finishActivity()
            }
            PayLogUtil.logInfoWithTag("CocoinRechargeBroadCast", "PayResultBroadCast end")
        }
    }


}
