/*
 * Handles the result of a local token lookup for the cashier preload. On success with a non-empty
 * token it builds a transaction-processing report map, logs it, passes it to the view model and
 * then calls reloadFunc with the token. A missing or empty token, or an error result, goes to
 * observer.reportTokenError under its own scene, and no reload happens. Any other status is
 * ignored.
 */
package com.oplus.pay.pp.sdk.ui.observer

import android.text.TextUtils
import app.log.logEvent
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionProcessStatusCodes
import com.oplus.pay.pp.sdk.model.PayParameters
import com.oplus.pay.pp.sdk.statistic.StatisticScene
import pay.trace3.DradaRelReporter

/**
 * File-private tag, so this file's logs appear under the same tag as the preload observer's logs.
 */
private const val TAG = "PreLoadObserver"

/**
 * 本地 Token 处理器
 *
 * 继承自 [Function1]，接收 [Resource]<[String]> 泛型资源参数，根据资源状态执行以下逻辑：
 *
 *  - [Status.SUCCESS]：
 *    - token 非空时上报埋点并重新预加载（携带新 token）
 *    - token 为空时上报错误（场景：GET_LOCAL_TOKEN_NULL）
 *  - [Status.ERROR]：上报错误（场景：GET_LOCAL_TOKEN_ERROR）
 *
 * @property payParameters 支付参数
 * @property observer 预加载观察者，用于触发预加载流程和错误上报
 * @property reloadFunc 重新预加载回调，接收 [PayParameters] 和新 token
 */
class LocalTokenHandler(
    private val payParameters: PayParameters,
    private val observer: PreLoadObserver,
    private val reloadFunc: (payParameters: PayParameters, token: String?) -> Unit
) : Function1<Resource<String>, Unit> {
    /**
     * Handle the user token resource from the observable
     */
    override fun invoke(resource: Resource<String>) {
        PayLogUtil.logDebugWithTag(TAG, "TokenObserver result received, status: ${resource.status}")
        // Only SUCCESS and ERROR do anything; any other status falls into the empty else branch.
        when (resource.status) {
            Status.SUCCESS -> {
                PayLogUtil.logInfoWithTag(TAG, "TokenObserver SUCCESS - token obtained successfully")
                // TextUtils.isEmpty is true for both null and "", so either one goes to the
                // GET_LOCAL_TOKEN_NULL report.
                if (!TextUtils.isEmpty(resource.data)) {
                    PayLogUtil.logDebugWithTag(TAG, "Token is not empty, proceeding with authentication")
                    val map = DradaRelReporter.buildCommonMap(
                        payParameters,
                        BizNode.TRANSACTION_PROCESSING.value,
                        BizResult.SUCCESS.value,
                        TransactionProcessStatusCodes.CODE_01_006_0002.statusCode)
                    PayLogUtil.logEvent(TAG, map)
                    // If payViewModel is null this report is skipped, but the reload on the next
                    // line still runs.
                    observer.payViewModel?.reportGetLocalTokenEnd(map)
                    // Runs only after the success report, so the report happens before the preload
                    // restarts.
                    reloadFunc(payParameters, resource.data)
                } else {
                    observer.reportTokenError(
                        StatisticScene.GET_LOCAL_TOKEN_NULL.value,
                        "token is empty", payParameters)
                }
            }

            Status.ERROR -> {
                PayLogUtil.logErrorWithTag(TAG, "TokenObserver ERROR - ${resource.code}: ${resource.message}")
                observer.reportTokenError(
                    StatisticScene.GET_LOCAL_TOKEN_ERROR.value,
                    resource.message, payParameters)
            }
            else -> {}
        }
    }
}
