/*
 * Keeps an in-memory map of payment orders awaiting status polling, keyed by the pay request ID
 * and contract code joined with '|'. syncPollingState is the entry point: it records the process
 * token, restores persisted orders after a process restart when the map is empty, then adds the
 * order as NOT_STARTED unless its key already exists or PaymentPollingStatusManager reports it as
 * cleared. Every add, status update and successful removal writes the whole map to
 * PaymentStatePersistenceManager under the current token. Nothing is saved or restored until a
 * non-empty token has reached syncPollingState. Pollers read NOT_STARTED and IN_PROGRESS orders as
 * channel query requests.
 */
package com.oplus.pay.trade.polling

import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.outcomes.ChannelQueryReq
import app.payment.state.PaymentStatePersistenceManager
import java.util.concurrent.ConcurrentHashMap

/**
 * 支付轮询状态管理器
 * 管理所有需要轮询的支付订单，支持多个订单并行管理
 */
class PaymentPollingStateManager {
    
    /**
     * 支付订单信息
     * 包含订单的关键信息和轮询状态
     */
    data class PaymentOrderInfo(
        val payRequestId: String?,        // 支付请求ID
        val businessOrderId: String?,     // 业务订单ID
        val contractCode: String?,        // 合同号
        val channelCode: String?,         // 渠道码
        val prePayToken: String?,         // 预支付令牌
        // 轮询状态（使用 PaymentPollingStatusManager.PollingStatus）
        var pollingStatus: PaymentPollingStatusManager.PollingStatus,
        // 订单创建时间
        val createTime: Long = System.currentTimeMillis(),
        // 轮询状态更新时间
        var updateTime: Long = System.currentTimeMillis(),
        // 订单唯一标识
        val orderKey: String
    ) {
        /**
         * 转换为渠道查询请求
         */
        fun toChannelQueryReq(): ChannelQueryReq {
            // A null prePayToken is sent as an empty string, while contractCode and payRequestId
            // are passed through as they are, null included.
            return ChannelQueryReq(prePayToken ?: "", contractCode, payRequestId)
        }
        
        /**
         * 更新轮询状态
         */
        fun updatePollingStatus(newStatus: PaymentPollingStatusManager.PollingStatus) {
            // updateTime is refreshed on every call, even when the new status equals the old one;
            // createTime never changes after construction.
            pollingStatus = newStatus
            updateTime = System.currentTimeMillis()
        }
    }
    
    /**
     * 订单Key生成工具
     */
    companion object OrderKeyHelper {
        /**
         * Shared by every log call in the outer class as well.
         */
        private const val TAG = "PaymentPollingStateManager"
        
        /**
         * 生成订单Key
         * 
         * @param payRequestId 支付请求ID（可能为null或空字符串）
         * @param contractCode 合同号（可能为null或空字符串）
         * @return 订单Key（格式：payRequestId|contractCode）
         */
        fun buildOrderKey(payRequestId: String?, contractCode: String?): String {
            // 规范化参数：null统一处理为空字符串
            val normalizedPayId = payRequestId ?: ""
            // Null and empty become the same value, so (null, "C1") and ("", "C1") both give
            // "|C1", and ("P1", null) gives "P1|", making them the same order.
            val normalizedContractCode = contractCode ?: ""
            
            // 使用'|'分隔拼接
            return "$normalizedPayId|$normalizedContractCode"
        }
    }
    
    private fun restoreFromPersistedStorage() {
        // Without a token the persistence manager cannot be asked whether the process restarted,
        // so nothing is restored.
        val token = currentProcessToken ?: run {
            PayLogUtil.logWarnWithTag(
                TAG,
                "restoreFromPersistedStorage: currentProcessToken is null, skip restoring"
            )
            return
        }
        val persistenceManager = PaymentStatePersistenceManager
        // Restoring happens only when the persistence manager reports a restart for this token;
        // otherwise the map is left as it is.
        if (persistenceManager.isProcessRestarted(token)) {
            val restoredOrders = persistenceManager.getPollingOrders(token)
            if (restoredOrders.isNotEmpty()) {
                // Restored entries replace the map contents rather than merge with them.
                paymentOrdersMap.clear()
                paymentOrdersMap.putAll(restoredOrders)
                PayLogUtil.logDebugWithTag(TAG, "进程重启从磁盘恢复的订单 size=${restoredOrders.size}")
                PayLogUtil.logInfoWithTag(TAG, "restoreFromPersistedStorage: restored ${restoredOrders.size} orders from persistence after process restart")

            } else {
                PayLogUtil.logDebugWithTag(TAG, "restoreFromPersistedStorage: no orders to restore after process restart")
            }
        } else {
            PayLogUtil.logDebugWithTag(TAG, "restoreFromPersistedStorage: not a process restart, skip restoring")
        }
    }

    private fun saveToPersistedStorage() {
        // With no token yet, changes stay in memory only and are lost if the process restarts
        // before a later save.
        val token = currentProcessToken ?: run {
            PayLogUtil.logWarnWithTag(
                TAG,
                "saveToPersistedStorage: currentProcessToken is null, skip saving"
            )
            return
        }
        // The full map is passed on each save, not only the entry that changed.
        PaymentStatePersistenceManager
            .savePollingOrdersForRestart(token, paymentOrdersMap)
    }
    
    // 所有需要轮询的支付订单
    // 使用 ConcurrentHashMap 确保线程安全
    private val paymentOrdersMap = ConcurrentHashMap<String, PaymentOrderInfo>()
    
    // 当前进程token（用于检测进程重启）
    private var currentProcessToken: String? = null

    /**
     * 同步轮询状态
     * 同步订单信息到轮询队列，payRequestId或contractCode至少需要其一
     */
    fun syncPollingState(
        payRequestId: String?,
        contractCode: String?,
        channelCode: String?,
        businessOrderId: String?,
        prePayToken: String?,
        processToken: String?
    ) {
        // 保存进程token（用于进程重启检测）
        if (processToken != null && processToken.isNotEmpty()) {
            // A null or empty processToken leaves the earlier token in place and skips the restore
            // attempt.
            currentProcessToken = processToken
            // 内部订单为空时，尝试从持久化存储恢复（仅在进程重启时）
            if (paymentOrdersMap.isEmpty()) {
                // Restore is tried only on an empty map, so orders already in memory are never
                // replaced by persisted ones.
                restoreFromPersistedStorage()
            }
        }
        
        // 验证必要参数：payRequestId或contractCode至少有一个
        val hasPayRequestId = !payRequestId.isNullOrEmpty()
        val hasContractCode = !contractCode.isNullOrEmpty()
        
        // Rejecting this case keeps the bare "|" key, which both ids being empty would produce,
        // out of the map.
        if (!hasPayRequestId && !hasContractCode) {
            PayLogUtil.logWarnWithTag(
                TAG,
                "syncPollingState: both payRequestId and contractCode are empty, skipping"
            )
            return
        }
        
        PayLogUtil.logInfoWithTag(
            TAG,
            "syncPollingState: hasPayRequestId=$hasPayRequestId, hasContractCode=$hasContractCode"
        )
        
        // 生成订单Key
        val orderKey = OrderKeyHelper.buildOrderKey(payRequestId, contractCode)

        // 检查订单是否已存在
        val existingOrder = paymentOrdersMap[orderKey]
        
        // A repeated sync for the same key changes nothing: status, prePayToken and channelCode of
        // the stored order are not refreshed.
        if (existingOrder != null) {
            // 订单已存在，直接跳过，不更新
            PayLogUtil.logInfoWithTag(
                TAG,
                "syncPollingState: order $orderKey already exists, status=${existingOrder.pollingStatus}, skipping add"
            )

            return

        } else {
            // 检查订单是否已被清除
            if (PaymentPollingStatusManager.isCleared(orderKey)) {
                // 订单已被清除，不添加新订单
                PayLogUtil.logInfoWithTag(
                    TAG,
                    "syncPollingState: order $orderKey was explicitly cleared, skipping add"
                )
                // clearPaymentOrderState here only removes the map entry; keeping a cleared key
                // out on a later sync depends on PaymentPollingStatusManager.isCleared.
                return
            }
            
            // 订单不存在，添加新订单（使用未开始轮询状态）
            val orderInfo = PaymentOrderInfo(
                payRequestId = payRequestId,
                businessOrderId = businessOrderId,
                contractCode = contractCode,
                channelCode = channelCode,
                prePayToken = prePayToken,
                pollingStatus = PaymentPollingStatusManager.PollingStatus.NOT_STARTED,
                orderKey = orderKey
            )
            PayLogUtil.logDebugWithTag(TAG, "当前最新下单添加的订单 payRequestId=$payRequestId")

            // createTime and updateTime take their defaults here, and addPaymentOrder persists the
            // map.
            addPaymentOrder(orderInfo)
            PayLogUtil.logInfoWithTag(
                TAG,
                "syncPollingState: orderKey=$orderKey (payRequestId=$payRequestId, " +
                "contractCode=$contractCode), channelCode=$channelCode, businessOrderId=$businessOrderId"
            )
        }
    }


    /**
     * 添加支付订单到管理列表
     */
    fun addPaymentOrder(paymentOrderInfo: PaymentOrderInfo) {
        // Overwrites any entry with the same key; calling this directly skips the duplicate and
        // cleared checks done in syncPollingState.
        paymentOrdersMap[paymentOrderInfo.orderKey] = paymentOrderInfo
        PayLogUtil.logInfoWithTag(
            TAG,
            "addPaymentOrder: orderKey=${paymentOrderInfo.orderKey}, " +
            "payRequestId=${paymentOrderInfo.payRequestId}, " +
            "contractCode=${paymentOrderInfo.contractCode}, " +
            "businessOrderId=${paymentOrderInfo.businessOrderId}, " +
            "channelCode=${paymentOrderInfo.channelCode}"
        )
        
        saveToPersistedStorage()
    }
    
    /**
     * 更新支付订单轮询状态
     */
    fun updatePaymentOrderStatus(orderKey: String, status: PaymentPollingStatusManager.PollingStatus) {
        // For an unknown key nothing changes, nothing is saved and only a warning is logged.
        paymentOrdersMap[orderKey]?.let { orderInfo ->
            orderInfo.updatePollingStatus(status)
            PayLogUtil.logInfoWithTag(
                TAG,
                "updatePaymentOrderStatus: orderKey=$orderKey, status=$status"
            )
            
            saveToPersistedStorage()
        } ?: run {
            PayLogUtil.logWarnWithTag(
                TAG,
                "updatePaymentOrderStatus: orderKey=$orderKey not found"
            )
        }
    }

    /**
     * 清除订单的轮询状态
     * 清除后，该订单不再参与轮询
     */
    fun clearPaymentOrderState(orderKey: String, reason: String) {
        // remove returns the removed value, so a save happens only when an entry actually existed.
        if (paymentOrdersMap.remove(orderKey) != null) {
            PayLogUtil.logInfoWithTag(TAG, "clearPaymentOrderState: orderKey=$orderKey, reason=$reason")
            
            saveToPersistedStorage()
        } else {
            PayLogUtil.logWarnWithTag(TAG, "clearPaymentOrderState: orderKey=$orderKey not found")
        }
    }

    /**
     * 获取所有活跃支付订单的渠道查询请求列表
     * 将 PaymentOrderInfo 转换为 ChannelQueryReq 格式
     */
    fun getChannelQueryReqs(): List<ChannelQueryReq> {
        // One request per active order, in the map's iteration order, which is not the order of
        // insertion.
        return getActivePaymentOrders().map { paymentOrder ->
            paymentOrder.toChannelQueryReq()
        }
    }
    
    /**
     * 获取所有活跃的支付订单
     * 只获取允许轮询的状态（轮询中、未开始）
     */
    fun getActivePaymentOrders(): List<PaymentOrderInfo> {
        // SUCCESS and every status other than these two are excluded, though such orders stay in
        // the map until cleared; the result is a new list, not a live view.
        return paymentOrdersMap.values.filter { orderInfo ->
            orderInfo.pollingStatus == PaymentPollingStatusManager.PollingStatus.IN_PROGRESS ||
            orderInfo.pollingStatus == PaymentPollingStatusManager.PollingStatus.NOT_STARTED
        }
    }
    
    /**
     * 检查是否有订单成功支付
     */
    fun hasSuccessfulOrder(): Boolean {
        // Looks at every stored order, not just active ones; an empty map gives false.
        return paymentOrdersMap.values.any { orderInfo ->
            orderInfo.pollingStatus == PaymentPollingStatusManager.PollingStatus.SUCCESS
        }
    }


}
