/*
 * Closes the Alipay quick-pay activity when a payment-outcomes broadcast belongs to the current
 * payment. onReceive reads the OutcomesParam extra and picks which identifier to compare,
 * depending on whether the view model holds a pay request id. It calls finishActivity on a match;
 * anything else is logged and left alone.
 */
package com.oplus.pay.channel.cn.ali.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.channel.cn.viewmodel.AlipayQuickPayViewModel
import com.oplus.pay.outcomes.OutcomesParam
import java.lang.ref.SoftReference

/**
 * Holds the activity softly, so finishing becomes a no-op once it is collected, while the view
 * model is held strongly.
 */
class AliQuickResultBroadCast(
    private val activityRef: SoftReference<FragmentActivity>,
    private val viewModel: AlipayQuickPayViewModel
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null) {
            PayLogUtil.logInfoWithTag(AliQuickResultBroadCast::class.java.simpleName, "onReceive: payment result broadcast received")
            val serializableExtra = intent.getSerializableExtra("com.oplus.pay.extra.outcomes")
            // A missing extra or one of another type becomes null instead of throwing, which
            // leaves both identifiers null.
            val outcomesParam = serializableExtra as? OutcomesParam
            val processToken = outcomesParam?.bizExt?.takeIf { outcomesParam != null }?.processToken
            val payOrderId = outcomesParam?.payOrder
            
            PayLogUtil.logDebugWithTag(
                AliQuickResultBroadCast::class.java.simpleName, 
                "onReceive: processToken=$processToken, payOrder=$payOrderId"
            )
            PayLogUtil.logDebugWithTag(
                AliQuickResultBroadCast::class.java.simpleName,
                "onReceive: viewModel.payRequestId=${viewModel.payReqId}, viewModel.processToken=${viewModel.partnerOrder}"
            )
            
            // TextUtils.isEmpty treats null and "" alike. For example, a payReqId value of null or
            // "" selects the processToken path, compared against partnerOrder, while "R1" selects
            // the payOrder path.
            if (TextUtils.isEmpty(viewModel.payReqId.value)) {
                // A null processToken never matches, so a broadcast without outcomes keeps the
                // activity open.
                if (processToken != null && viewModel.partnerOrder.value == processToken) {
                    PayLogUtil.logInfoWithTag(AliQuickResultBroadCast::class.java.simpleName, "onReceive: processToken matched, finish activity")
                    finishActivity()
                } else {
                    PayLogUtil.logWarnWithTag(AliQuickResultBroadCast::class.java.simpleName, "onReceive: processToken not matched, keep activity")
                }
            } else {
                // Here payReqId is non-empty, so a null payOrderId never matches and the activity
                // stays open.
                if (payOrderId == viewModel.payReqId.value) {
                    PayLogUtil.logInfoWithTag(AliQuickResultBroadCast::class.java.simpleName, "onReceive: payRequestId matched, finish activity")
                    finishActivity()
                } else {
                    PayLogUtil.logWarnWithTag(AliQuickResultBroadCast::class.java.simpleName, "onReceive: payRequestId not matched, keep activity")
                }
            }
            PayLogUtil.logInfoWithTag(AliQuickResultBroadCast::class.java.simpleName, "onReceive: broadcast handled")
        }
    }

    private fun finishActivity() {
        activityRef.get()?.let {
            PayLogUtil.logInfoWithTag(AliQuickResultBroadCast::class.java.simpleName, "finishActivity: start finishing activity")
            it.finish()
            // Called right after finish, passing 0 for both animations removes the exit
            // transition.
            it.overridePendingTransition(0, 0)
            PayLogUtil.logInfoWithTag(AliQuickResultBroadCast::class.java.simpleName, "finishActivity: activity finished")
        }
    }
}
