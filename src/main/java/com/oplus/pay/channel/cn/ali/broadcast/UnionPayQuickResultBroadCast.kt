/*
 * Closes the activity behind UnionPayQuickPayViewModel when a payment-outcomes broadcast belongs
 * to its payment. onReceive reads the OutcomesParam extra and compares either payOrder with
 * getPayReqId or processToken with getReturnCode. It finishes the activity only on a match.
 */
package com.oplus.pay.channel.cn.ali.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.channel.cn.unipay.viewmodel.UnionPayQuickPayViewModel
import com.oplus.pay.outcomes.OutcomesParam
import java.lang.ref.SoftReference

/**
 * The activity is held through a SoftReference, so finishing does nothing once it is collected;
 * the view model is held strongly.
 */
class UnionPayQuickResultBroadCast(
    private val activityRef: SoftReference<FragmentActivity>,
    private val viewModel: UnionPayQuickPayViewModel
) : BroadcastReceiver() {

    /**
     * Built once per receiver and used as the log tag throughout.
     */
    private val TAG = UnionPayQuickResultBroadCast::class.java.simpleName

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null) {
            PayLogUtil.logInfoWithTag(TAG, "onReceive: payment result broadcast received")
            val serializableExtra = intent.getSerializableExtra("com.oplus.pay.extra.outcomes")
            // A missing extra or one of another type becomes null rather than throwing, so both
            // identifiers end up null.
            val outcomesParam = serializableExtra as? OutcomesParam
            val processToken = outcomesParam?.bizExt?.takeIf { outcomesParam != null }?.processToken
            val payOrderId = outcomesParam?.payOrder
            
            PayLogUtil.logDebugWithTag(
                TAG, 
                "onReceive: processToken=$processToken, payOrder=$payOrderId"
            )
            PayLogUtil.logDebugWithTag(
                TAG,
                "onReceive: viewModel.payRequestId=${viewModel.getPayReqId()}, viewModel.processToken=${viewModel.getReturnCode()}"
            )
            
            // Null and "" both count as empty. For example, a pay request id of null falls back to
            // comparing processToken with the getReturnCode value, while "R1" requires payOrder to
            // be "R1".
            if (TextUtils.isEmpty(viewModel.getPayReqId().value)) {
                // A null processToken never matches, so a broadcast without outcomes keeps the
                // activity open.
                if (processToken != null && viewModel.getReturnCode().value == processToken) {
                    PayLogUtil.logInfoWithTag(TAG, "onReceive: processToken matched, finish activity")
                    finishActivity()
                } else {
                    PayLogUtil.logWarnWithTag(
                        TAG,
                        "onReceive: processToken not matched, keep activity"
                    )
                }
            } else {
                // Reached only with a non-empty pay request id, so a null payOrderId never equals
                // it.
                if (payOrderId == viewModel.getPayReqId().value) {
                    PayLogUtil.logInfoWithTag(TAG, "onReceive: payRequestId matched, finish activity")
                    finishActivity()
                } else {
                    PayLogUtil.logWarnWithTag(
                        TAG,
                        "onReceive: payRequestId not matched, keep activity"
                    )
                }
            }
            PayLogUtil.logInfoWithTag(TAG, "onReceive: broadcast handled")
        }
    }

    private fun finishActivity() {
        activityRef.get()?.let {
            PayLogUtil.logInfoWithTag(TAG, "finishActivity: start finishing activity")
            it.finish()
            // Zero enter and exit animations, applied after finish, make the activity close
            // without a transition.
            it.overridePendingTransition(0, 0)
            PayLogUtil.logInfoWithTag(TAG, "finishActivity: activity finished")
        }
    }
}
