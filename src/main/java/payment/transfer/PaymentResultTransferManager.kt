/*
 * Tracks two flags for each order and process-token pair: a payment-result transfer is about to
 * start, or it is running. The flags live in a concurrent map; setWillStartTransfer first purges
 * old entries, then creates or flags one. setTransferInProgress(true) creates or flags an entry,
 * and setTransferInProgress(false) removes it once both flags are false. shouldSkipPolling reads
 * the flags and treats a missing entry as no transfer.
 */
package payment.transfer

import com.oplus.pay.basic.PayLogUtil
import java.util.concurrent.ConcurrentHashMap

/**
 * 支付结果传递状态管理器
 * 
 * 用于管理支付结果传递过程中的状态标志位。
 * 
 * 两个状态标志位：
 * 1. willStartTransfer: 即将开始传递
 * 2. isTransferInProgress: 正在传递中
 * 
 */
object PaymentResultTransferManager {
    
    private const val TAG = "PaymentResultTransferManager"
    
    // 使用 Map 存储每个订单的状态（key: businessOrderId + "_" + processToken）
    private val transferStates = ConcurrentHashMap<String, PaymentTransferState>()
    
    /**
     * 构建状态key
     */
    private fun buildStateKey(businessOrderId: String, processToken: String): String {
        // For example, order "A1" with token "t9" gives "A1_t9", and two empty strings give "_".
        return "${businessOrderId}_${processToken}"
    }
    
    /**
     * 清理过期的状态（超过30分钟）
     */
    private fun cleanupExpiredStates() {
        // Age is measured from createTime, which is set only when an entry is created, so later
        // flag updates do not extend its life.
        val currentTime = System.currentTimeMillis()
        // The limit is 30 * 60 * 1000 = 1,800,000 ms and the test is strict: an entry created at
        // t=0 is purged by a call at t=1,800,001 but not at t=1,800,000. This purge runs only from
        // setWillStartTransfer.
        val expiredKeys = transferStates.entries
            .filter { currentTime - it.value.createTime > 30 * 60 * 1000 }  // 30分钟
            .map { it.key }
        
        expiredKeys.forEach { key ->
            transferStates.remove(key)
            PayLogUtil.logInfoWithTag(TAG, "Cleaned up expired state for key: $key")
        }
    }
    
    /**
     * 设置传递状态（兼容旧代码，使用空字符串作为默认值）
     * 
     * @param isInProgress 是否正在传递
     * @deprecated 请使用 setTransferInProgress(businessOrderId, processToken, isInProgress)
     */
    fun setTransferInProgress(isInProgress: Boolean) {
        PayLogUtil.logWarnWithTag(TAG, "Using deprecated API setTransferInProgress(inProgress), please use setTransferInProgress(businessOrderId, processToken, inProgress) instead")
        // Every caller of this overload shares the single key "_", whatever order it belongs to.
        setTransferInProgress("", "", isInProgress)
    }
    
    /**
     * 设置传递状态（新方法，推荐使用）
     * 
     * @param isInProgress 是否正在传递
     */
    fun setTransferInProgress(businessOrderId: String, processToken: String, isInProgress: Boolean) {
        val key = buildStateKey(businessOrderId, processToken)
        if (isInProgress) {
            // 开始传递时，创建或更新状态
            val state = transferStates.getOrPut(key) {
                PaymentTransferState(
                    businessOrderId = businessOrderId,
                    processToken = processToken
                )
            }
            // Only this flag changes, and an existing willStartTransfer value is kept.
            state.isTransferInProgress = isInProgress
            PayLogUtil.logInfoWithTag(TAG, "setTransferInProgress: $isInProgress for key: $key")
        } else {
            // 传递完成或失败时，更新状态
            transferStates.computeIfPresent(key) { _, currentState ->
                currentState.isTransferInProgress = isInProgress
                // 如果传递完成（即将开始传递标志位已重置），可以清理状态
                // An entry is dropped only once both flags are false, so clearing willStartTransfer
                // alone keeps it until this call or expiry.
                if (!currentState.willStartTransfer && !currentState.isTransferInProgress) {
                    PayLogUtil.logInfoWithTag(TAG, "Removed completed state for key: $key")
                    // Returning null from computeIfPresent deletes the mapping, so a later
                    // shouldSkipPolling for this key returns false.
                    null
                } else {
                    currentState
                }
            }
            // If no entry exists, nothing is created and the call only logs.
            PayLogUtil.logInfoWithTag(TAG, "setTransferInProgress: $isInProgress for key: $key")
        }
    }
    
    /**
     * 设置即将开始传递标志位
     * 
     * @param isWillStart 是否即将开始传递
     */
    fun setWillStartTransfer(businessOrderId: String, processToken: String, isWillStart: Boolean) {
        // 首先清理过期的状态
        cleanupExpiredStates()
        
        val key = buildStateKey(businessOrderId, processToken)
        if (isWillStart) {
            // 开始准备传递时，创建或更新状态
            transferStates.compute(key) { _, existing ->
                (existing ?: PaymentTransferState(
                    businessOrderId = businessOrderId,
                    processToken = processToken
                )).also {
                    // An existing entry is reused, so its createTime and isTransferInProgress flag
                    // stay unchanged.
                    it.willStartTransfer = isWillStart
                }
            }
            PayLogUtil.logInfoWithTag(TAG, "setWillStartTransfer: $isWillStart for key: $key")
        } else {
            // 传递完成或失败时，更新状态但不立即删除（保留用于后续查询）
            transferStates[key]?.willStartTransfer = isWillStart
            // A missing key is ignored here, and no entry is created.
            PayLogUtil.logInfoWithTag(TAG, "setWillStartTransfer: $isWillStart for key: $key")
        }
    }
    
    
    /**
     * 检查是否应该跳过轮询
     * 
     * @return true 表示应该跳过轮询（即将开始传递或正在传递中）
     */
    fun shouldSkipPolling(businessOrderId: String, processToken: String): Boolean {
        val key = buildStateKey(businessOrderId, processToken)
        val state = transferStates[key]
        
        // A missing entry gives false. With willStartTransfer=false and isTransferInProgress=true,
        // the result is true.
        val shouldSkip = (state?.willStartTransfer == true) || 
                        (state?.isTransferInProgress == true)
        
        if (shouldSkip) {
            // The log line is written only when polling is skipped.
            PayLogUtil.logInfoWithTag(TAG, "shouldSkipPolling: true for key: $key (willStartTransfer=${state?.willStartTransfer}, isTransferInProgress=${state?.isTransferInProgress})")
        }
        
        return shouldSkip
    }
}
