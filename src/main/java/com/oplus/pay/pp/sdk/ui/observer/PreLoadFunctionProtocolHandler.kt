/*
 * Logs the outcome of the function protocol preload and nothing else. On success the protocol list
 * goes to the debug log, and on error the code and message go to the warn log. No state is kept,
 * so the single object can be shared.
 */
package com.oplus.pay.pp.sdk.ui.observer

import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.config.model.response.FunctionProtocolConfig

/**
 * 预加载功能协议处理器
 *
 * 继承自 [Function1]，处理 [FunctionProtocolConfig] 预加载结果资源，执行以下逻辑：
 *
 *  - [Status.SUCCESS]：打印功能协议列表到 Debug 日志
 *  - [Status.ERROR]：打印错误码和错误信息到 Warn 日志
 */
object PreLoadFunctionProtocolHandler : Function1<Resource<FunctionProtocolConfig>?, Unit> {
    /**
     * preLoadFunctionProtocol
     */
    override fun invoke(fnResource: Resource<FunctionProtocolConfig>?) {
        // A null resource gives a null status, which falls into the empty else branch and logs
        // nothing.
        when (fnResource?.status) {
            Status.SUCCESS -> {
                PayLogUtil.logDebugWithTag(
                    PreLoadObserver.TAG,
                    "preLoadFunctionProtocol:${fnResource?.data?.functionProtocolList}"
                )
            }

            Status.ERROR -> {
                PayLogUtil.logWarnWithTag(
                    PreLoadObserver.TAG,
                    "preLoadFunctionProtocol:${fnResource?.code}-${fnResource?.message}"
                )
            }

            else -> {}
        }
    }
}
