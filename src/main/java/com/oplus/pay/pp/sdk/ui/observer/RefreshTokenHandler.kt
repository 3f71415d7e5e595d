/*
 * Handles the result of a token refresh. A non-empty token is passed to reloadFunc together with
 * the stored payParameters to restart the preload. An empty token or an error is sent to
 * observer.reportTokenError instead. These use the same GET_LOCAL_TOKEN scenes as the local token
 * path, so both sources show up under the same statistics.
 */
package com.oplus.pay.pp.sdk.ui.observer

import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.pp.sdk.model.PayParameters
import com.oplus.pay.pp.sdk.statistic.StatisticScene

/**
 * 刷新 Token 处理器
 *
 * 继承自 [Function1]，接收 [Resource]<[String]> 泛型资源参数，根据资源状态执行以下逻辑：
 *
 *  - [Status.SUCCESS]：
 *    - token 非空时调用回调重新预加载（携带新 token）
 *    - token 为空时上报错误（场景：GET_LOCAL_TOKEN_NULL）
 *  - [Status.ERROR]：上报错误（场景：GET_LOCAL_TOKEN_ERROR）
 *
 * @property reloadFunc 重新预加载回调，接收 [PayParameters] 和新 token
 * @property payParameters 支付参数
 * @property observer 预加载观察者，用于上报错误
 */
class RefreshTokenHandler(
    private val reloadFunc: (payParameters: PayParameters, token: String) -> Unit,
    private val payParameters: PayParameters,
    private val observer: PreLoadObserver
) : Function1<Resource<String>?, Unit> {
    /**
     * refreshToken
     */

    override fun invoke(resource: Resource<String>?) {
        // A null resource has a null status and falls into the empty else branch, as does any
        // status other than SUCCESS or ERROR.
        when (resource?.status) {
            Status.SUCCESS -> {
                val token = resource.data
                // isNullOrEmpty smart-casts token to a non-null String, which reloadFunc requires.
                // Both null and "" take the error report path.
                if (!token.isNullOrEmpty()) {
                    reloadFunc(payParameters, token)
                } else {
                    observer.reportTokenError(
                        StatisticScene.GET_LOCAL_TOKEN_NULL.value,
                        "refreshToken token is empty", payParameters
                    )
                }
            }

            // The code and message are logged here, and only the message goes into the error
            // report.
            Status.ERROR -> {
                PayLogUtil.logErrorWithTag(
                    PreLoadObserver.TAG,
                    "refreshToken ERROR - ${resource.code}: ${resource.message}"
                )
                observer.reportTokenError(
                    StatisticScene.GET_LOCAL_TOKEN_ERROR.value,
                    resource.message,
                    payParameters
                )
            }

            else -> {}
        }
    }
}
