/*
 * Tracks, per string key, whether status polling has not started, is in progress, has succeeded or
 * has failed, and records keys whose status was cleared so that later polling results can be
 * recognised. Callers mark polling started first, then success, completion or failure, and
 * shouldStartPolling reads the stored status to decide whether a new round may begin.
 * clearPollingStatus drops the entry and adds the key to the cleared set; isCleared checks that
 * set, and onPayRequestIdChanged empties it for a new pay request id. Both maps are
 * ConcurrentHashMap, but the status inside an entry is a plain var changed in place.
 */
package com.oplus.pay.trade.polling

import com.oplus.pay.basic.PayLogUtil
import java.util.concurrent.ConcurrentHashMap

/**
 * 支付状态查询状态管理器
 * 统一管理支付状态的轮询生命周期，避免重复轮询
 */
object PaymentPollingStatusManager {
    
    // 轮训状态枚举
    enum class PollingStatus {
        NOT_STARTED,    // 未开始
        IN_PROGRESS,    // 进行中
        SUCCESS,        // 成功
        FAILED          // 失败
    }
    
    // 轮训状态信息
    data class PollingStatusInfo(
        private val orderId: String,
        private val processToken: String,
        var status: PollingStatus,
        private val timestamp: Long = System.currentTimeMillis()
    )
    
    // 当前轮询状态缓存
    private val pollingInfos = ConcurrentHashMap<String, PollingStatusInfo>()
    
    // 支付状态清除记录：存储orderKey，防止后续轮询结果错误处理
    private val clearedOrders = ConcurrentHashMap<String, Boolean>()
    
    /**
     * 构建订单标识键
     * 使用 payRequestId（partnerOrder）|processToken 组合
     * 
     * @param partnerOrder 商户订单号，为空时按空字符串处理
     * @param processToken 订单 token，为空时按空字符串处理
     * @return 订单标识键，格式：partnerOrder|processToken
     */
    private fun buildOrderKey(partnerOrder: String?, processToken: String?): String {
        /**
         * Null parts become empty, so buildOrderKey("A1", null) gives "A1|", which matches the
         * prefix that onPayRequestIdChanged searches for.
         */
        return "${partnerOrder.orEmpty()}|${processToken.orEmpty()}"
    }
    
    /**
     * 标记轮询开始
     */
    fun markPollingStarted(orderId: String, processToken: String) {
        // Always builds a fresh entry with a new timestamp and puts it in place of any earlier
        // entry for the same key, whatever that entry's status was.
        val statusInfo = PollingStatusInfo(
            orderId = orderId,
            processToken = processToken,
            status = PollingStatus.IN_PROGRESS
        )
        pollingInfos[orderId] = statusInfo
        PayLogUtil.logInfoWithTag("PaymentPollingStatusManager", 
            "markPollingStarted: orderId=$orderId")
    }
    
    /**
     * 标记轮询成功
     */
    fun markPollingSuccess(orderId: String) {
        // An unknown key, either never started or already cleared, is ignored without logging, and
        // the status is changed on the shared entry object itself.
        val statusInfo = pollingInfos[orderId] ?: return
        statusInfo.status = PollingStatus.SUCCESS
        PayLogUtil.logInfoWithTag("PaymentPollingStatusManager", 
            "markPollingSuccess: orderId=$orderId")
    }
    
    /**
     * 标记轮询失败
     */
    fun markPollingFailed(orderId: String, canRetry: Boolean) {
        val statusInfo = pollingInfos[orderId] ?: return
        // canRetry true resets the status to NOT_STARTED and false sets FAILED, yet
        // shouldStartPolling returns true for both, so a new round may start in either case and
        // only the logged text differs.
        if (canRetry) {
            // 允许失败，重置为未开始状态，允许重试
            statusInfo.status = PollingStatus.NOT_STARTED
            PayLogUtil.logInfoWithTag("PaymentPollingStatusManager", 
                "markPollingFailed: orderId=$orderId, canRetry=true, reset to NOT_STARTED")
        } else {
            // 不允许重试，标记为失败
            statusInfo.status = PollingStatus.FAILED
            PayLogUtil.logInfoWithTag("PaymentPollingStatusManager", 
                "markPollingFailed: orderId=$orderId, canRetry=false, marked as FAILED")
        }
    }
    
    /**
     * 标记轮询完成（统一接口）
     */
    fun markPollingCompleted(orderId: String) {
        // Same effect as markPollingSuccess, including doing nothing for an unknown key, followed
        // by an extra log line.
        markPollingSuccess(orderId)
        PayLogUtil.logInfoWithTag("PaymentPollingStatusManager", 
            "markPollingCompleted: orderId=$orderId marked as completed")
    }
    
    /**
     * 检查是否应该开始新的轮询
     */
    fun shouldStartPolling(orderId: String): Boolean {
        val statusInfo = pollingInfos[orderId]
        // A missing entry gives null here and counts as startable; only IN_PROGRESS and SUCCESS
        // make this return false.
        return when (statusInfo?.status) {
            PollingStatus.NOT_STARTED, null -> true
            PollingStatus.IN_PROGRESS -> {
                PayLogUtil.logInfoWithTag("PaymentPollingStatusManager", 
                    "shouldStartPolling: orderId=$orderId already in progress")
                false
            }
            PollingStatus.SUCCESS -> {
                PayLogUtil.logInfoWithTag("PaymentPollingStatusManager", 
                    "shouldStartPolling: orderId=$orderId already polled successfully, status=${statusInfo?.status}")
                false
            }
            PollingStatus.FAILED -> {
                PayLogUtil.logInfoWithTag("PaymentPollingStatusManager", 
                    "shouldStartPolling: orderId=$orderId previous polling failed, allow retry")
                true
            }
        }
    }
    
    /**
     * 清理指定orderId的轮询状态，并记录为已清除
     */
    fun clearPollingStatus(orderId: String, reason: String) {
        // After removal shouldStartPolling treats the key as never started, while the cleared flag
        // stays; within this object only onPayRequestIdChanged removes it.
        pollingInfos.remove(orderId)
        // 记录到已清除列表，防止后续轮询结果错误处理
        clearedOrders[orderId] = true
        PayLogUtil.logInfoWithTag("PaymentPollingStatusManager", 
            "clearPollingStatus: orderId=$orderId, reason=$reason")
    }
    
    /**
     * 检查订单标识键是否已被清除
     */
    fun isCleared(orderId: String): Boolean {
        // Only presence matters; every stored value is true.
        return clearedOrders.containsKey(orderId)
    }
    
    /**
     * 当 payRequestId 发生变化时调用
     * 清理相关的 cleared 状态，确保新的 payRequest 不会受到旧状态影响
     * 
     * @param payRequestId 新的支付请求 ID（partnerOrder）
     */
    fun onPayRequestIdChanged(payRequestId: String?) {
        // A null or empty id returns here and changes nothing.
        if (payRequestId.isNullOrEmpty()) {
            return
        }
        
        // 构建组合键（processToken 为空）
        val orderKey = buildOrderKey(payRequestId, null)
        
        // 清理可能存在的 cleared 状态
        var removedCount = 0
        // For payRequestId "A1" this removes the key "A1|", the form the receiver builds.
        if (clearedOrders.remove(orderKey) != null) {
            removedCount++
            PayLogUtil.logInfoWithTag("PaymentPollingStatusManager", 
                "onPayRequestIdChanged: removed cleared record for orderKey=$orderKey")
        }
        
        // 也清理所有以 payRequestId 开头的 cleared 记录
        val iterator = clearedOrders.keys.iterator()
        while (iterator.hasNext()) {
            val key = iterator.next()
            if (key.startsWith("$payRequestId|")) {
                iterator.remove()
                removedCount++
                PayLogUtil.logInfoWithTag("PaymentPollingStatusManager", 
                    "onPayRequestIdChanged: removed cleared record for orderKey=$key")
            }
        }
        
        if (removedCount > 0) {
            PayLogUtil.logInfoWithTag("PaymentPollingStatusManager", 
                "onPayRequestIdChanged: payRequestId=$payRequestId, removed $removedCount cleared records")
        }
    }
}
