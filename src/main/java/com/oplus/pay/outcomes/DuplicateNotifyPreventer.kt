/*
 * Decides, per business order number, whether a payment result notification may go out, so an
 * order's notification is not repeated. The first call for an order stores its status and is
 * allowed. A later call is allowed only while the stored status is NONE, and it wins only through
 * an atomic replace. The state is a process-wide concurrent map plus a counter of new records.
 * Every 100th new record triggers a sweep of entries older than 30 minutes, and clearAllRecords
 * resets both.
 */
package com.oplus.pay.outcomes

import android.text.TextUtils

import com.oplus.pay.basic.PayLogUtil

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

internal object DuplicateNotifyPreventer {
    
    /**
     * 通知状态
     */
    enum class NotificationStatus {
        NONE,        // 初始状态
        SUCCESS,     // 支付成功
        CANCELLED,   // 支付取消
        NOT_SUPPORT, // 不支持当前支付方式
        UNKNOWN      // 未知状态
    }
    
    /**
     * 通知记录数据类
     * @param status 通知状态
     * @param timestamp 记录时间戳，用于过期清理
     * @param partnerOrder 业务订单号，用于追踪
     */
    private data class NotificationRecord(
        val status: NotificationStatus,
        val timestamp: Long,
        val partnerOrder: String
    )
    
    /**
     * 基于partnerOrder存储通知状态
     * key: partnerOrder, value: NotificationRecord
     */
    private val notificationStates = ConcurrentHashMap<String, NotificationRecord>()
    
    /**
     * 请求计数器，用于控制清理频率
     */
    private val requestCounter = AtomicLong(0L)
    
    /**
     * 清理过期的通知记录
     * 清理超过30分钟的记录
     */
    private fun cleanupExpiredRecords() {
        /**
         * One timestamp serves both the age check for every entry and the cost measurement logged
         * at the end.
         */
        val currentTime = System.currentTimeMillis()
        val expiredKeys = mutableListOf<String>()
        val cacheSize = notificationStates.size
        
        // 使用遍历方式避免并发修改异常，ConcurrentHashMap支持安全遍历
        notificationStates.entries.forEach { entry ->
            val key = entry.key
            val record = entry.value
            val recordAge = currentTime - record.timestamp
            // The limit is 30 × 60 × 1000 = 1,800,000 ms, and the comparison is strict, so an
            // entry aged exactly that long survives. The timestamp is rewritten on override, so
            // age counts from the last write.
            if (recordAge > 30 * 60 * 1000L) { // 30分钟
                expiredKeys.add(key)
            }
        }
        
        // 批量移除过期记录
        expiredKeys.forEach { key ->
            notificationStates.remove(key)
        }
        
        val newCacheSize = notificationStates.size
        val cleanupCost = System.currentTimeMillis() - currentTime
        
        /**
         * Sweeps that remove nothing are not logged.
         */
        if (expiredKeys.isNotEmpty()) {
            PayLogUtil.logInfoWithTag("PaymentNotificationManager", 
                "Cleanup completed: removed ${expiredKeys.size} expired states, cache size: $cacheSize -> $newCacheSize, time: ${cleanupCost}ms")
        }
    }
    
    /**
     * 当前订单状态，是否应该允许通知
     * 内部包含清理过期缓存的逻辑
     * @param partnerOrder 业务订单号
     * @param status 通知状态
     * @return 是否允许通知
     */
    fun shouldNotify(partnerOrder: String?, status: NotificationStatus): Boolean {
        // A null or empty order number bypasses deduplication: nothing is stored and the call is
        // always allowed.
        if (TextUtils.isEmpty(partnerOrder)) {
            return true
        }
        val currentTime = System.currentTimeMillis()
        
        // 尝试添加新的通知记录
        val oldRecord = notificationStates.putIfAbsent(partnerOrder!!, NotificationRecord(status, currentTime, partnerOrder))
        
        if (oldRecord != null) {
            val oldStatus = oldRecord.status
            // 如果已经有记录存在，检查是否需要覆盖
            val shouldOverride = when (oldStatus) {
                // NONE 状态可以被任何状态覆盖
                NotificationStatus.NONE -> true
                // 其余状态不能被覆盖
                NotificationStatus.SUCCESS, NotificationStatus.CANCELLED, NotificationStatus.NOT_SUPPORT, NotificationStatus.UNKNOWN -> false
            }
            if (shouldOverride) {
                // replace succeeds only if the map still holds a record equal to oldRecord. Two
                // callers overriding the same NONE record therefore cannot both return true; for
                // example, if SUCCESS and CANCELLED race, only one is allowed.
                return notificationStates.replace(partnerOrder, oldRecord, NotificationRecord(status, currentTime, partnerOrder))
            }
            // Reached only when the stored status is final, so this always returns false.
            return shouldOverride
        } else {
            // 新记录添加成功，增加计数器并检查是否需要清理
            val count = requestCounter.incrementAndGet()
            // Only inserts of new orders advance the counter, so the sweep runs on the 100th,
            // 200th, … new order, synchronously on the calling thread.
            if (count % 100 == 0L) {
                cleanupExpiredRecords()
            }
            return true
        }
    }
    
    /**
     * 清除所有记录
     */
    fun clearAllRecords() {
        // The size is read before clearing so the log reports how many entries were dropped.
        val count = notificationStates.size
        notificationStates.clear()
        // Resetting the counter means the next sweep comes after another 100 new orders.
        requestCounter.set(0L)
        PayLogUtil.logInfoWithTag("PaymentNotificationManager", 
            "clearAllRecords: cleared all notification states, count: $count")
    }
}
