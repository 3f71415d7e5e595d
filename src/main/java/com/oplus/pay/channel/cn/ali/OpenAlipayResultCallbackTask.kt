/*
 * Bridges the Alipay SDK's launch result into the caller's channel result. When run, it attaches
 * the SDK LiveData as a source of the shared MediatorLiveData and maps each status onto it.
 * OpenAlipaySdkTask posts it to the main executor after starting the SDK.
 */
package com.oplus.pay.channel.cn.ali

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.channel.model.request.OpenChannelParams
import java.lang.ref.SoftReference

/**
 * 打开支付宝支付页结果回调任务
 * 监听支付宝SDK的打开结果，更新支付状态并处理结果
 * 
 * @param activityRef Activity的软引用，防止内存泄漏
 * @param openAliResult 支付宝SDK打开结果的LiveData
 * @param result 用于更新支付状态的MediatorLiveData
 * @param openChannelParams 支付参数，用于构建支付结果
 */
class OpenAlipayResultCallbackTask(
    private val activityRef: SoftReference<Activity?>,
    private val openAliResult: LiveData<Resource<Boolean>>,
    private val result: MediatorLiveData<Resource<OpenChannelResult?>>,
    private val openChannelParams: OpenChannelParams
) : Runnable {

    override fun run() {
        // MediatorLiveData.addSource must be called on the main thread, and adding the same source
        // again with a new observer throws, so run should execute once per openAliResult.
        result.addSource(openAliResult) { status ->
            PayLogUtil.logInfoWithTag("AlipayQuickPaymentChannel", "openChannel---status:" + status.status)
            when (status.status) {
                Status.SUCCESS -> {
                    // Success is built from the request's paymentCode and payReqId, not from the
                    // SDK's Boolean payload.
                    result.value = Resource.success(OpenChannelResult(openChannelParams.paymentCode, openChannelParams.payReqId))
                }
                Status.LOADING -> result.value = Resource.loading(null)
                Status.ERROR -> {
                    result.value =
                        Resource.errorWithCode(status.code ?: "", status.message ?: "")
                    // Only the error path closes the activity, and a cleared reference skips it;
                    // statuses other than these three are ignored.
                    activityRef.get()?.finish()
                }
                else -> {}
            }
        }

    }
}
