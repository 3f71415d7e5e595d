/*
 * Starts Alipay payment from a Runnable. run resolves the soft Activity reference and calls the
 * channel handler to launch the SDK. It then hands the returned LiveData to
 * OpenAlipayResultCallbackTask on the main executor, which writes into the shared result.
 */
package com.oplus.pay.channel.cn.ali

import android.app.Activity
import androidx.lifecycle.MediatorLiveData
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.channel.model.request.OpenChannelParams
import app.channel.AliPayChannelHandler
import app.concurrency.AppExecutors
import java.lang.ref.SoftReference

/**
 * 打开支付宝SDK任务
 * 负责启动支付宝支付流程，并在主线程上设置结果回调
 * 
 * @param activityRef Activity的软引用，防止内存泄漏
 * @param openChannelParams 支付参数，包含订单信息等
 * @param result 用于更新支付状态的MediatorLiveData
 */
class OpenAlipaySdkTask(
    private val activityRef: SoftReference<Activity?>,
    private val openChannelParams: OpenChannelParams,
    private val result: MediatorLiveData<Resource<OpenChannelResult?>>
) : Runnable {

    override fun run() {
        // let is paired with an explicit null check, so a collected activity only logs a warning
        // and result is never updated.
        activityRef.get().let {
            if (it != null) {
                openAlipaySdk(it, openChannelParams, result)
            } else {
                PayLogUtil.logWarnWithTag("AlipayQuickPaymentChannel", "OpenAliPaySdkTask  activityRef is null")
            }
        }
    }


    /**
     * 调用支付宝SDK，并在主线程上监听打开结果。
     */
    private fun openAlipaySdk(
        activity: Activity,
        openChannelParams: OpenChannelParams,
        result: MediatorLiveData<Resource<OpenChannelResult?>>
    ) {
        // startAliPay is called on whichever thread runs this task; only observing its LiveData
        // moves to the main executor.
        val openAliResult = AliPayChannelHandler().startAliPay(
            activity, openChannelParams
        )
        // The callback task reuses the same soft reference, so it can still finish the activity on
        // an error status.
        AppExecutors.instance.mainExecutor
            .execute(
                OpenAlipayResultCallbackTask(
                    activityRef,
                    openAliResult,
                    result,
                    openChannelParams
                )
            )

    }

}
