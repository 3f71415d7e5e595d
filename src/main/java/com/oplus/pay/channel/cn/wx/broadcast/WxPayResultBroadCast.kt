/*
 * Closes the WeChat payment screen when a matching result broadcast arrives. onReceive checks the
 * intent in order: a base response string, or an outcomes extra whose process token equals the one
 * stored in the shared ChannelParamsViewModel, leads to finishActivity. The activity is held
 * through a soft reference, so closing is skipped once it has been collected.
 */
package com.oplus.pay.channel.cn.wx.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.channel.cn.wx.viewmodel.ChannelParamsViewModel
import com.oplus.pay.outcomes.OutcomesParam
import java.lang.ref.SoftReference

/**
 * 微信支付结束后的通知
 */
class WxPayResultBroadCast(
    private val paramsStore: ChannelParamsViewModel,
    private val activityRef: SoftReference<FragmentActivity>
) : BroadcastReceiver() {

    /**
     * Does nothing once the soft reference has been cleared.
     */
    private fun finishActivity() {
        activityRef.get()?.let {
            it.finish()
            it.overridePendingTransition(0, 0) //禁用activity启动和关闭动画
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let {
            PayLogUtil.logInfoWithTag("WxPayResultBroadCast", "PayResultBroadCast")
            val bundleExtra = it.getBundleExtra("extra_wechat_pay")
            val baseResp = it.getStringExtra("extra_wechat_base_resp")
            // 只读取一次 bundle，结果不使用
            bundleExtra?.size()
            // Any base response, even an empty string, is enough to close the screen, and the
            // outcomes extra is then not read.
            if (baseResp != null) {
                finishActivity()
                PayLogUtil.logInfoWithTag("WxPayResultBroadCast", "PayResultBroadCast end finishActivity")
                return
            }
            val outcomesParam = it.getSerializableExtra("com.oplus.pay.extra.outcomes") as? OutcomesParam
            if (outcomesParam != null) {
                val processToken = outcomesParam.bizExt.processToken
                val storedProcessToken = paramsStore.channelParams.value?.bizExt?.processToken
                // Only a token matching the stored channel params closes the screen, so results
                // for another payment leave it open.
                if (processToken == storedProcessToken) {
                    PayLogUtil.logInfoWithTag("WxPayResultBroadCast", "PayResultBroadCast processToken case end finishActivity")
                    finishActivity()
                    return
                }
            }
            PayLogUtil.logInfoWithTag("WxPayResultBroadCast", "PayResultBroadCast end")
        }
    }

}
