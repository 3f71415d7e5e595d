package com.oplus.pay.channel.polling

import com.oplus.pay.channel.model.CompatAabLifeLifecycle

/**
 * Lifecycle-aware poller for one payment: checkStatus queries once, retryAfter schedules the next
 * query, and stopPolling or onTimeout ends the loop.
 */
abstract class IChannelPollPayResult : CompatAabLifeLifecycle() {
    /**
     * 处理结果
     * @param result 当前支付结果
     * @param paymentCode 当前支付方式
     * @param orderNo 当前订单号
     * @param processToken processToken
     * @param extra 附加数据
     */
    abstract fun handleResult(
        result: String,
        paymentCode: String,
        orderNo: String,
        processToken: String,
        extra: String
    )

    /**
     * 停止轮询
     */
    abstract fun stopPolling()

    /**
     * 发送一次支付结果询问
     */
    abstract fun checkStatus(onFail: (response: String) -> Unit, onSuccess: () -> Unit)

    /**
     * 在一定的时间后重新进行一次支付结果询问
     * @param delay 延时时长
     */
    abstract fun retryAfter(delay: Int, action: () -> Unit)

    /**
     * 轮询超时回调
     */
    abstract fun onTimeout(onTimeout: () -> Unit)
}
