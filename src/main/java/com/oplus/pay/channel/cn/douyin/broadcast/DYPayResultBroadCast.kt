/*
 * Receives the payment-outcome broadcast for the ObriTroViewModel screen and closes the held
 * activity without animation when the outcome's ids match those in the view model. An
 * ObriTroResultObserver creates one instance, and the view model registers it when the activity is
 * created and cancels it when the activity is destroyed. onReceive picks which id to compare
 * according to whether the view model's getPayStatusLive value is empty.
 */
package com.oplus.pay.channel.cn.douyin.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.channel.cn.douyin.viewmodel.ObriTroViewModel
import com.oplus.pay.outcomes.OutcomesParam
import java.lang.ref.SoftReference

class DYPayResultBroadCast(
    private val activityRef: SoftReference<FragmentActivity>,
    private val viewModel: ObriTroViewModel
): BroadcastReceiver() {

    /**
     * The activity is held softly, so once it has been cleared this does nothing. Calling
     * overridePendingTransition(0, 0) right after finish turns off the exit animation.
     */
    private fun finishActivity() {
        val activity = activityRef.get()
        activity?.run {
            PayLogUtil.logInfoWithTag(TAG_POINT,"finishActivity: start finishing activity")
            finish()
            overridePendingTransition(0, 0)
            PayLogUtil.logInfoWithTag(TAG_POINT,"finishActivity: activity finished")
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let {
            PayLogUtil.logInfoWithTag(TAG_POINT,"onReceive: payment result broadcast received")
            intent.getSerializableExtra("com.oplus.pay.extra.outcomes").let {
                val outcome = it as? OutcomesParam
                val processToken = outcome?.bizExt?.processToken
                val payRequestId = outcome?.payOrder
                PayLogUtil.logDebugWithTag(TAG_POINT,"onReceive: processToken=$processToken, payOrder=$payRequestId")
                PayLogUtil.logDebugWithTag(TAG_POINT,"onReceive: viewModel.payRequestId=${viewModel.getPayStatusLive()}, viewModel.processToken=${viewModel.getPrePayStatusLive()}")
                // An empty or null getPayStatusLive value selects the processToken match;
                // otherwise payOrder must equal that value. If the extra is missing or is not an
                // OutcomesParam, both ids are null, so the activity then finishes only if
                // getPrePayStatusLive holds null.
                if (TextUtils.isEmpty(viewModel.getPayStatusLive().value)) {
                    if (viewModel.getPrePayStatusLive().value == processToken) {
                        PayLogUtil.logInfoWithTag(TAG_POINT,"onReceive: processToken matched, finish activity")
                        finishActivity()
                    } else {
                        PayLogUtil.logWarnWithTag(TAG_POINT,"onReceive: processToken not matched, keep activity")
                    }
                } else {
                    if (payRequestId == viewModel.getPayStatusLive().value) {
                        PayLogUtil.logInfoWithTag(TAG_POINT,"onReceive: payRequestId matched, finish activity")
                        finishActivity()
                    } else {
                        PayLogUtil.logWarnWithTag(TAG_POINT,"onReceive: payRequestId not matched, keep activity")
                    }
                }
                PayLogUtil.logInfoWithTag(TAG_POINT,"onReceive: broadcast handled")
            }
        }
    }

    private companion object {
        const val TAG_POINT = "DYPayResultBroadCast"
    }
}
