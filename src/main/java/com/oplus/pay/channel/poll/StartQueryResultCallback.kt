/*
 * Turns a String result into the caller's callbacks. On success or error it first closes the
 * observer's loading dialog, then passes the data or the message, as a string, to the matching
 * function. Any other status does nothing and leaves the dialog as it is.
 */
package com.oplus.pay.channel.poll

import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status

/**
 * 启动查询结果回调处理
 */
class StartQueryResultCallback(
        private val observer: QueryChannelResultObserver,
        private val pollingEndAndNotifyPaySuccessResultFunc: (String) -> Unit,
        private val pollingEndAndNotifyPayErrorResultFunc: (String) -> Unit
) : (Resource<String>) -> Unit {
    override fun invoke(resource: Resource<String>) {
        when (resource.status) {
            Status.SUCCESS -> {
                PayLogUtil.logInfoWithTag("QueryChannelResultObserver", "queryPayResult SUCCESS and notifyPayResult Suc")
                observer.dismissLoading()
                // Null data reaches the callback as the text "null" because of the template.
                pollingEndAndNotifyPaySuccessResultFunc("${resource.data}")
            }
            Status.ERROR -> {
                PayLogUtil.logErrorWithTag("QueryChannelResultObserver", "queryPayResult ERROR and notifyPayResult Fail")
                observer.dismissLoading()
                // A null message likewise arrives as "null".
                pollingEndAndNotifyPayErrorResultFunc("${resource.message}")
            }
            else -> {}
        }
    }
}
