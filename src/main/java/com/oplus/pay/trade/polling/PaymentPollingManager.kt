/*
 * Runs one batch channel-status query for a list of pay orders and reports the outcome through
 * PollingCallback, sorting returned items into success, failed and unknown orders.
 * startBatchPollingFromStateManager takes its list from a PaymentPollingStateManager and hands it
 * to startBatchPolling, which checks the activity and the list before tryBatchChannelQueryPolling
 * fetches an observer from ChannelManager and observes its result with the activity as lifecycle
 * owner. A request tracking event is uploaded before observing, and a result event on each
 * terminal outcome. The activity is held only through a SoftReference.
 */
package com.oplus.pay.trade.polling

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner

import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.channel.ChannelManager
import com.oplus.pay.channel.poll.QueryChannelResultObserver
import com.oplus.pay.outcomes.ChannelQueryReq
import com.oplus.pay.outcomes.model.BatchQueryChannelStatusResponse
import com.oplus.pay.outcomes.model.ChannelQueryResp
import com.oplus.pay.trade.model.PayRequest
import com.platform.usercenter.trace.rumtime.AutoTrace
import json.GsonHolder
import app.analytics.TradeTrackEvents
import observer.QueryResultObserver

import java.lang.ref.SoftReference

/**
 * 支付轮询管理器（仅支持批量轮询）
 */
class PaymentPollingManager(
    private val activityRef: SoftReference<FragmentActivity>
) {

    private val logTag = "PaymentPollingManager"

    /**
     * Holds the observer obtained in tryBatchChannelQueryPolling; it is overwritten on every call
     * and only read there, through a cast.
     */
    private var channelProvider: QueryResultObserver? = null

    /**
     * 用于处理单个渠道查询结果的接口
     */
    interface ChannelItemListener {
        /**
         * 处理单个渠道查询结果
         */
        fun onItemResult(resp: ChannelQueryResp?)

        /**
         * 处理单个渠道查询失败
         */
        fun onError(code: String, message: String?)
    }

    /**
     * 轮询回调接口
     */
    interface PollingCallback {
        /**
         * 批量轮询成功（返回整体结果）
         */
        fun onBatchSuccess(response: BatchQueryChannelStatusResponse?)

        /**
         * 批量轮询失败
         */
        fun onBatchFailure(code: String, message: String?)

        /**
         * 批量查询完成，按成功、失败、未知分别返回订单
         */
        fun onOrdersResolved(
            successOrders: List<ChannelQueryResp>,
            failedOrders: List<ChannelQueryResp>,
            unknownOrders: List<ChannelQueryResp>
        )
    }

    /**
     * 批量查询结果分析结果
     */
    data class BatchQueryResult(
        /** 整体是否成功（只要有成功订单就返回true） */
        val overallSuccess: Boolean,
        /** 状态为成功的订单 */
        val successOrders: List<ChannelQueryResp>,
        /** 状态为失败的订单 */
        val failedOrders: List<ChannelQueryResp>,
        /** 状态为未知的订单 */
        val unknownOrders: List<ChannelQueryResp>,
        /** 是否有新的成功订单 */
        val hasNewSuccess: Boolean = false
    )

    /**
     * 分析批量查询结果，区分成功、失败、未知订单
     */
    private fun analyzeBatchQueryResult(
        response: BatchQueryChannelStatusResponse?
    ): BatchQueryResult {
        /**
         * The buckets fill in response order; a null response or null item list leaves all three
         * empty, which makes overallSuccess false.
         */
        val successOrders = mutableListOf<ChannelQueryResp>()
        val failedOrders = mutableListOf<ChannelQueryResp>()
        val unknownOrders = mutableListOf<ChannelQueryResp>()

        /**
         * channelStatus is a nullable Boolean, so this when covers every value: true goes to
         * success, false to failed, null to unknown. Example: statuses [true, null, false, false]
         * give success=1, unknown=1, failed=2.
         */
        response?.queryRespItems?.forEach { resp ->
            when (resp.channelStatus) {
                true -> successOrders.add(resp)
                false -> failedOrders.add(resp)
                null -> unknownOrders.add(resp)
            }
        }

        /**
         * One success among any number of failures counts the whole batch as successful, e.g. 1
         * success and 4 failed gives true.
         */
        val overallSuccess = successOrders.isNotEmpty()
        PayLogUtil.logInfoWithTag(logTag,
            "analyzeBatchQueryResult: overallSuccess=$overallSuccess, " +
            "success=${successOrders.size}, failed=${failedOrders.size}, unknown=${unknownOrders.size}")

        /**
         * hasNewSuccess is not passed, so every result built here keeps its default false.
         */
        return BatchQueryResult(
            overallSuccess = overallSuccess,
            successOrders = successOrders,
            failedOrders = failedOrders,
            unknownOrders = unknownOrders
        )
    }

    /**
     * 处理没有成功订单的情况
     * 当所有订单都失败或未知时，回调处理
     */
    private fun handleNoSuccessOrders(
        result: BatchQueryResult,
        callback: PollingCallback
    ) {
        // Only reached with no success orders, so the successOrders passed on is always empty. Any
        // unknown item routes to onOrdersResolved; a batch of only failed items, or an empty one,
        // ends in ALL_ORDERS_FAILED. Example: 2 failed plus 1 unknown gives onOrdersResolved([], 2
        // items, 1 item), while 3 failed gives onBatchFailure.
        if (result.unknownOrders.isNotEmpty()) {
            PayLogUtil.logInfoWithTag(logTag,
                "handleNoSuccessOrders: ${result.unknownOrders.size} orders with unknown status")
            callback.onOrdersResolved(result.successOrders, result.failedOrders, result.unknownOrders)
        } else {
            PayLogUtil.logWarnWithTag(logTag,
                "handleNoSuccessOrders: all orders failed or have clear results")
            callback.onBatchFailure("ALL_ORDERS_FAILED", "All orders failed or have clear results")
        }
    }

    /**
     * 尝试批量查询
     */
    private fun tryBatchChannelQueryPolling(
        payResult: PayRequest?,
        queryReqItems: List<ChannelQueryReq>,
        countryCode: String,
        callback: PollingCallback
    ) {
        // Exceptions raised while looking up the observer, uploading the request event or
        // registering the observation become onBatchFailure with code EXCEPTION; ones thrown later
        // inside the observer lambda are caught only if it runs before this method returns.
        try {
            val req = queryReqItems.first()

            // The observer is looked up with the fixed key NORMAL_PAY whatever kinds of orders are
            // in the batch.
            channelProvider = ChannelManager.getChannelResultObserver(activityRef, "NORMAL_PAY")

            // The safe cast turns a null or differently typed provider into null, which sends
            // control to the run branch below.
            var queryChannelResultObserver = channelProvider as? QueryChannelResultObserver
            // The request event is uploaded before the provider type is checked, so it is sent
            // even when no query starts.
            tradeCenterBatchQueryResult(payResult, countryCode, queryReqItems)
            queryChannelResultObserver?.let {
                // The activity is read again from the SoftReference; if it was cleared after
                // startBatchPolling's check, casting null to LifecycleOwner throws and the catch
                // reports EXCEPTION.
                it.batchQueryChannelPayResult(queryReqItems, countryCode).observe(activityRef.get() as LifecycleOwner,
                    {
                        // The observer can fire more than once; statuses other than SUCCESS and
                        // ERROR only log, while each SUCCESS or ERROR emission triggers a callback
                        // and a result event.
                        when (it.status) {
                            Status.SUCCESS -> {
                                PayLogUtil.logInfoWithTag(
                                    logTag, "batchQueryChannelPayResult: success"
                                )
                                // A null data yields an empty result and so takes the no-success
                                // path.
                                val batchResult = analyzeBatchQueryResult(it.data)
                                if (batchResult.overallSuccess) {
                                    // 有成功订单，整体成功
                                    PayLogUtil.logInfoWithTag(logTag,
                                        "batchQueryChannelPayResult: overall success, successOrders=${batchResult.successOrders.size}")
                                    // The response is sent as its string form; a null data becomes
                                    // the text "null".
                                    tradeCenterBatchQueryResultRes(
                                        payResult,
                                        "success",
                                        "${it.data}",
                                        countryCode, queryReqItems
                                    )
                                    // onBatchSuccess receives the raw response rather than the
                                    // sorted lists, so a caller needing the split must sort it
                                    // itself.
                                    callback.onBatchSuccess(it.data)
                                } else {
                                    PayLogUtil.logWarnWithTag(logTag,
                                        "batchQueryChannelPayResult: no success orders found")
                                    tradeCenterBatchQueryResultRes(
                                        payResult,
                                        "failed",
                                        "${it.data}",
                                        countryCode, queryReqItems
                                    )
                                    // Here the result event is uploaded before the callback is
                                    // invoked.
                                    handleNoSuccessOrders(batchResult, callback)
                                }
                            }

                            Status.ERROR -> {
                                PayLogUtil.logWarnWithTag(
                                    logTag,
                                    "batchQueryChannelPayResult: failed, message=${it.message}"
                                )
                                // In this branch the callback runs before the result event is
                                // uploaded; a null message is passed to the callback as null and
                                // to tracking as an empty string.
                                callback.onBatchFailure("BATCH_QUERY_FAILED", it.message)
                                tradeCenterBatchQueryResultRes(
                                    payResult,
                                    "failed",
                                    it.message,
                                    countryCode, queryReqItems
                                )
                            }

                            else -> {
                                // Leaves the observation waiting for a later emission.
                                PayLogUtil.logDebugWithTag(
                                    logTag,
                                    "batchQueryChannelPayResult: loading..."
                                )
                            }
                        }
                    })
            } ?: run {
                // Reached when the provider is not a QueryChannelResultObserver; a failed result
                // event carrying PROVIDER_TYPE_ERROR is uploaded before the callback.
                tradeCenterBatchQueryResultRes(
                    payResult,
                    "failed",
                    "PROVIDER_TYPE_ERROR",
                    countryCode, queryReqItems
                )
                PayLogUtil.logErrorWithTag(logTag,
                    "tryBatchChannelQueryPolling: channelQueryProvider is not QueryChannelResultObserver")
                callback.onBatchFailure("PROVIDER_TYPE_ERROR", "Channel query provider type error")
            }
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(logTag, "tryBatchChannelQueryPolling: exception ${e.message}")
            callback.onBatchFailure("EXCEPTION", e.message)
        }
    }

    /**
     * 开始批量轮询（单个请求，多个订单）
     *
     * @param queryReqItems 支付订单列表
     * @param countryCode 请求参数
     * @param callback 轮询回调
     */
    fun startBatchPolling(
        request: PayRequest?,
        queryReqItems: List<ChannelQueryReq>,
        countryCode: String,
        callback: PollingCallback
    ) {
        PayLogUtil.logInfoWithTag(logTag,
            "startBatchPolling: queryReqItems size=${queryReqItems.size}, countryCode=$countryCode")

        // Checked before the list, so a call without an activity reports ACTIVITY_NULL even when
        // the list is also empty.
        if (activityRef.get() == null) {
            PayLogUtil.logErrorWithTag(logTag, "startBatchPolling: activity is null")
            callback.onBatchFailure("ACTIVITY_NULL", "Activity is null")
            return
        }

        // Guarantees a non-empty list for tryBatchChannelQueryPolling and both tracking methods,
        // which read element 0.
        if (queryReqItems.isEmpty()) {
            PayLogUtil.logErrorWithTag(logTag, "startBatchPolling: queryReqItems is empty")
            callback.onBatchFailure("EMPTY_QUERY_ITEMS", "Query items is empty")
            return
        }

        tryBatchChannelQueryPolling(request, queryReqItems, countryCode, callback)
    }

    /**
     * 开始批量轮询（从支付状态管理器获取待轮询订单）
     *
     * @param stateManager 支付状态管理器
     * @param callback 轮询回调
     */
    fun startBatchPollingFromStateManager(
        request: PayRequest?,
        stateManager: PaymentPollingStateManager,
        countryCode: String,
        callback: PollingCallback
    ) {
        // An empty list stops here with NO_ORDERS_TO_POLL, so on this path startBatchPolling's
        // EMPTY_QUERY_ITEMS check is never the one that fires.
        val list = stateManager.getChannelQueryReqs()

        if (list.isEmpty()) {
            PayLogUtil.logInfoWithTag(logTag,
                "startBatchPollingFromStateManager: no orders need polling")
            callback.onBatchFailure("NO_ORDERS_TO_POLL", "No orders need polling")
            return
        }

        PayLogUtil.logInfoWithTag(logTag,
            "startBatchPollingFromStateManager: found ${list.size} orders to poll")

        startBatchPolling(request, list, countryCode, callback)
    }

    /**
     * 上报批量查询请求埋点
     */
    fun tradeCenterBatchQueryResult(
        request: PayRequest?,
        countryCode: String,
        queryReqItems: List<ChannelQueryReq>
    ) {

        PayLogUtil.logInfoWithTag(logTag,"tradeCenterBatchQueryResult: countryCode=$countryCode, queryItems=${queryReqItems.size}")
        // Each item's identifiers go only to the debug log; the uploaded event carries the whole
        // list as JSON.
        queryReqItems.forEachIndexed { index, req ->
            PayLogUtil.logDebugWithTag(logTag,"tradeCenterBatchQueryResult item[$index]: prePayToken=${req.prePayToken}, contractCode=${req.contractCode}, payReqId=${req.payReqId}"
            )
        }


        // Only the first item's payReqId and contractCode fill their own event fields, next to the
        // full list serialised to JSON; null tokens and ids become empty strings. Indexing element
        // 0 throws on an empty list, so callers must pass at least one item, as startBatchPolling
        // ensures.
        AutoTrace.get().upload(
            TradeTrackEvents.buildTradeCenterQueryResultParams(
                request?.processToken ?: "",
                "",
                countryCode,

                request?.prePayToken ?: "",
                GsonHolder.toJson(queryReqItems),
                queryReqItems[0].payReqId ?: "",
                queryReqItems[0].contractCode ?: "",

            )
        )
    }

    /**
     * 上报批量查询结果埋点
     */
    fun tradeCenterBatchQueryResultRes(
        request: PayRequest?,
        status: String,
        payData: String?,
        countryCode: String,
        queryReqItems: List<ChannelQueryReq>
    ) {

        PayLogUtil.logInfoWithTag(logTag,"tradeCenterBatchQueryResultRes: status=$status, countryCode=$countryCode, queryItems=${queryReqItems.size}"
        )
        PayLogUtil.logDebugWithTag(logTag,"tradeCenterBatchQueryResultRes: result=$payData")

        // Carries the same first-item fields as the request event plus payData, with null turned
        // into an empty string, and the status text, which tryBatchChannelQueryPolling sets to
        // "success" or "failed"; element 0 again requires a non-empty list.
        AutoTrace.get().upload(
            TradeTrackEvents.buildTradeCenterQueryResultResParams(
                request?.processToken ?: "",
                "",

                request?.prePayToken ?: "",
                queryReqItems[0].payReqId ?: "",
                queryReqItems[0].contractCode ?: "",
                payData ?: "",
                status
            )
        )
    }

}
