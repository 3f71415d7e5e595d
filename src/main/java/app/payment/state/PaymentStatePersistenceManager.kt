/*
 * Persists, per process token, a merged payment-state record and a snapshot of in-flight polling
 * orders in one named cache store, so that a process started after the previous one died can pick
 * up polling where it stopped. Every record carries its own write timestamp, and reads treat
 * anything older than 30 minutes as absent and usually delete it. Restore depends on call order:
 * recordCurrentProcessId stores the PID, savePollingOrdersForRestart stores the orders, and in a
 * new process getPollingOrders returns them only if isProcessRestarted sees a different PID, then
 * deletes them. Except in trimCache, storage and parsing errors are caught and logged, and the
 * caller gets null, an empty map, false or a silent no-op.
 */
package app.payment.state

import com.google.gson.reflect.TypeToken
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.trade.polling.PaymentPollingStateManager
import com.oplus.pay.trade.polling.PaymentPollingStatusManager
import json.GsonHolder
import pay.storage.CacheHelper

/**
 * 支付状态持久化管理器
 *
 * 使用CacheHelper来实现支付状态的持久化存储。
 *
 * 主要功能：
 * 1. 支付状态的持久化存储和获取
 * 2. 轮询订单的持久化管理
 * 3. 基于 process token 的多应用隔离
 * 4. 自动缓存清理和大小控制
 *
 */
object PaymentStatePersistenceManager {

    /**
     * 支付订单信息数据类（用于持久化）
     */
    data class PaymentOrderInfo(
        val payRequestId: String?,
        val businessOrderId: String?,
        val contractCode: String?,
        val channelCode: String?,
        val prePayToken: String?,
        val pollingStatus: String,
        val createTime: Long,
        val updateTime: Long,
        val orderKey: String
    ) {
        /**
         * 转换为PaymentPollingStateManager.PaymentOrderInfo
         */
        fun toPollingOrder(): PaymentPollingStateManager.PaymentOrderInfo {
            // Rebuilds the polling-side order from its stored form; the status string goes back
            // through valueOf, so a stored name that matches no PollingStatus constant throws
            // IllegalArgumentException, which the outer try in readPollingOrders catches, so the
            // whole snapshot reads as an empty map.
            return PaymentPollingStateManager.PaymentOrderInfo(
                payRequestId = payRequestId,
                businessOrderId = businessOrderId,
                contractCode = contractCode,
                channelCode = channelCode,
                prePayToken = prePayToken,
                pollingStatus = PaymentPollingStatusManager.PollingStatus.valueOf(pollingStatus),
                createTime = createTime,
                updateTime = updateTime,
                orderKey = orderKey
            )
        }

        companion object {
            /**
             * 从PaymentPollingStateManager.PaymentOrderInfo创建
             */
            fun fromPollingOrder(orderInfo: PaymentPollingStateManager.PaymentOrderInfo): PaymentOrderInfo {
                // The status is stored as its enum name so the JSON holds a plain string; this
                // method and toPollingOrder must stay field-for-field symmetric, or a saved
                // snapshot loses data when it is restored.
                return PaymentOrderInfo(
                    payRequestId = orderInfo.payRequestId,
                    businessOrderId = orderInfo.businessOrderId,
                    contractCode = orderInfo.contractCode,
                    channelCode = orderInfo.channelCode,
                    prePayToken = orderInfo.prePayToken,
                    pollingStatus = orderInfo.pollingStatus.name,
                    createTime = orderInfo.createTime,
                    updateTime = orderInfo.updateTime,
                    orderKey = orderInfo.orderKey
                )
            }
        }
    }

    /**
     * 支付状态数据类（用于持久化）
     */
    data class PaymentStateData(
        val payRequestId: String? = null,
        val contractCode: String? = null,
        val channelCode: String? = null,
        val businessOrderId: String? = null,
        val prePayToken: String? = null,
        val processToken: String? = null,
        val timestamp: Long = System.currentTimeMillis()
    ) {
        /**
         * 判断数据是否过期（超过30分钟）
         */
        fun isExpired(): Boolean {
            // Expiry is strictly greater than 1800000 ms (30 minutes), measured from the timestamp
            // stored in the JSON: a record written at t=0 is still valid at t=1800000 and expired
            // at t=1800001.
            return System.currentTimeMillis() - timestamp > 1800000L
        }
    }

    /**
     * 轮询订单数据类（用于持久化）
     */
    data class PollingOrdersData(
        val orders: Map<String, PaymentOrderInfo> = emptyMap(),
        val timestamp: Long = System.currentTimeMillis()
    ) {
        /**
         * 判断数据是否过期（超过30分钟）
         */
        fun isExpired(): Boolean {
            // Same 30-minute rule, but measured from when the whole snapshot was written; the
            // createTime and updateTime of single orders play no part.
            return System.currentTimeMillis() - timestamp > 1800000L
        }
    }

    /**
     * 生成支付状态的缓存键
     *
     * @param processToken 进程令牌（必需参数）
     * @return 缓存键，格式：payment_state_{processToken}
     */
    private fun paymentStateKey(processToken: String): String {
        // The three key builders all point into the same "query_order_prefs" store, so the prefix
        // alone keeps one token's payment state, polling snapshot and PID record apart; token
        // "t1", for example, gives payment_state_t1, polling_orders_t1 and process_id_t1.
        return "payment_state_${processToken}"
    }

    /**
     * 生成轮询订单的缓存键
     *
     * @param processToken 进程令牌（必需参数）
     * @return 缓存键，格式：polling_orders_{processToken}
     */
    private fun pollingOrdersKey(processToken: String): String {
        return "polling_orders_${processToken}"
    }

    /**
     * 生成进程ID记录的缓存键
     *
     * @param processToken 进程令牌（必需参数）
     * @return 缓存键，格式：process_id_{processToken}
     */
    private fun processIdKey(processToken: String): String {
        // isProcessRestarted compares against the record under this key; once it is removed, every
        // restart check for the token returns false until recordCurrentProcessId writes it again.
        return "process_id_${processToken}"
    }

    /**
     * 内部方法：获取支付状态数据
     *
     * 从缓存中获取支付状态数据，支持 processToken 隔离。
     *
     * @param processToken 进程令牌（必需）
     * @return 支付状态数据，如果不存在或已过期则返回null
     */
    private fun readPaymentState(processToken: String?): PaymentStateData? {
        // 1. 参数有效性校验
        PayLogUtil.logInfoWithTag(
            TAG,
            "getPaymentStateInternal: start - processToken=${processToken}"
        )
        // This private reader serves only the merge in savePaymentStateForRestart; a null or empty
        // token returns null before the store is opened.
        if (processToken.isNullOrEmpty()) {
            PayLogUtil.logWarnWithTag(
                TAG,
                "getPaymentStateInternal: processToken is empty"
            )
            return null
        }

        return try {
            val cacheKey = paymentStateKey(processToken)
            PayLogUtil.logInfoWithTag(
                TAG,
                "getPaymentStateInternal: cacheKey=${cacheKey}"
            )
            val cacheHelper = CacheHelper.open("query_order_prefs")
            PayLogUtil.logInfoWithTag(
                TAG,
                "getPaymentStateInternal: cacheHelper=${cacheHelper}"
            )
            // The "" default makes a missing key and an empty stored value look the same, and both
            // leave at the empty check below; if the helper returns null instead, the ?. chains
            // leave stateData null and the method returns null.
            val jsonString = cacheHelper.getString(cacheKey, "")
            PayLogUtil.logInfoWithTag(
                TAG,
                "getPaymentStateInternal: jsonString present=${!jsonString.isNullOrEmpty()}"
            )

            // 2. 检查缓存数据是否为空
            if (jsonString?.isEmpty() == true) {
                PayLogUtil.logDebugWithTag(
                    TAG,
                    "getPaymentStateInternal: jsonString is empty"
                )
                return null
            }

            // 3. 解析缓存数据
            val stateData: PaymentStateData? = jsonString?.let {
                val type = object : TypeToken<PaymentStateData>() {}.type
                try {
                    GsonHolder.gson().fromJson(it, type)
                } catch (e: Exception) {
                    PayLogUtil.logError(e.message)
                    null
                }
            }
            PayLogUtil.logInfoWithTag(
                TAG,
                "getPaymentStateInternal: parsed data present=${stateData != null}"
            )

            // 4. 检查数据是否过期（超过30分钟）
            if (stateData?.isExpired() == true) {
                PayLogUtil.logInfoWithTag(
                    TAG,
                    "getPaymentStateInternal: data is expired, removing from cache"
                )
                // Deleting on expiry means the caller's next save merges onto an empty
                // PaymentStateData instead of old field values.
                cacheHelper.remove(cacheKey)
                return null
            }

            // 5. 返回解析后的数据
            PayLogUtil.logInfoWithTag(
                TAG,
                "getPaymentStateInternal: returning data present=${stateData != null}"
            )
            return stateData
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(
                TAG,
                "getPaymentStateInternal: failed to get payment state${e.message}"
            )
            null
        }
    }

    /**
     * 内部方法：获取轮询订单数据
     *
     * 从缓存中获取轮询订单数据，支持 processToken 隔离。
     *
     * @param processToken 进程令牌（必需）
     * @return 轮询订单映射，如果不存在或已过期则返回空Map
     */
    private fun readPollingOrders(processToken: String?): Map<String, PaymentPollingStateManager.PaymentOrderInfo> {
        // 1. 参数有效性校验
        if (processToken.isNullOrEmpty()) {
            return emptyMap()
        }

        // Follows the same steps as readPaymentState, but every miss, parse failure or expired
        // snapshot gives an empty map instead of null, so callers need no null check.
        return try {
            val cacheKey = pollingOrdersKey(processToken)
            val cacheHelper = CacheHelper.open("query_order_prefs")
            val jsonString = cacheHelper.getString(cacheKey, "")

            // 2. 检查缓存数据是否为空
            if (jsonString?.isEmpty() == true) {
                return emptyMap()
            }

            // 3. 解析缓存数据
            val ordersData: PollingOrdersData? = jsonString?.let {
                val type = object : TypeToken<PollingOrdersData>() {}.type
                try {
                    // Corrupt JSON becomes null here, and the ?: at the end turns it into an empty
                    // map; the entry is not removed on this path.
                    GsonHolder.gson().fromJson(it, type)
                } catch (e: Exception) {
                    PayLogUtil.logError(e.message)
                    null
                }
            }

            // 4. 检查数据是否过期（超过30分钟）
            if (ordersData?.isExpired() == true) {
                // The expiry check runs before any order is converted, so an expired snapshot is
                // dropped even if its status names would no longer parse.
                cacheHelper.remove(cacheKey)
                return emptyMap()
            }

            // 5. 返回解析后的数据
            ordersData?.orders?.mapValues { (_, orderInfo) ->
                orderInfo.toPollingOrder()
            } ?: emptyMap()
        } catch (e: Exception) {
            // Also reached when toPollingOrder meets an unknown status name; that snapshot is not
            // removed here, so each read fails the same way until 30 minutes pass and the expiry
            // branch deletes it, or it is cleared.
            PayLogUtil.logErrorWithTag(
                TAG,
                "getPollingOrdersInternal: failed to get polling orders${e.message}"
            )
            emptyMap()
        }
    }

    /**
     * 按大小上限（5MB）清理缓存
     */
    fun trimCache() {
        // 使用携带字节上限的清理方法，处理大小阈值（5MB）
        CacheHelper.open("query_order_prefs")
            .clearIfTooLarge(5242880L)
    }

    /**
     * 清除指定应用的所有支付数据
     *
     *
     * @param processToken 进程令牌（必需）
     */
    fun clearAllPaymentData(processToken: String?) {
        // 清理支付状态数据
        clearPaymentState(processToken)

        // 清理轮询订单数据
        clearPollingOrders(processToken)

        // 清理进程ID记录
        clearProcessIdRecord(processToken)

        // 触发缓存清理策略
        trimCache()

        // Each of the three removals checks the token itself, so an empty token skips them, but
        // trimCache and this log still run.
        PayLogUtil.logInfoWithTag(
            TAG,
            "clearAllPaymentData: cleared all data including process ID for processToken=${processToken}"
        )
    }

    /**
     * 清除指定应用的支付状态
     *
     * @param processToken 进程令牌（必需）
     */
    fun clearPaymentState(processToken: String?) {
        // 参数有效性校验
        if (processToken.isNullOrEmpty()) {
            PayLogUtil.logWarnWithTag(
                TAG,
                "clearPaymentState: processToken is empty"
            )
            return
        }

        // Removes only the payment-state entry; the polling snapshot and PID record for the same
        // token are kept, so restart detection and restore still work after this call.
        try {
            val cacheKey = paymentStateKey(processToken)
            val cacheHelper = CacheHelper.open("query_order_prefs")
            cacheHelper.remove(cacheKey)

            PayLogUtil.logInfoWithTag(
                TAG,
                "clearPaymentState: cleared for processToken=${processToken}"
            )
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(
                TAG,
                "clearPaymentState: failed to clear payment state${e.message}"
            )
        }
    }

    /**
     * 清除指定应用的轮询订单数据
     *
     * @param processToken 进程令牌（必需）
     */
    fun clearPollingOrders(processToken: String?) {
        // 参数有效性校验
        if (processToken.isNullOrEmpty()) {
            PayLogUtil.logWarnWithTag(
                TAG,
                "clearPollingOrders: processToken is empty"
            )
            return
        }

        // getPollingOrders also calls this right after a non-empty restore, which is what makes a
        // restore happen once.
        try {
            val cacheKey = pollingOrdersKey(processToken)
            val cacheHelper = CacheHelper.open("query_order_prefs")
            cacheHelper.remove(cacheKey)

            PayLogUtil.logInfoWithTag(
                TAG,
                "clearPollingOrders: cleared for processToken=${processToken}"
            )
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(
                TAG,
                "clearPollingOrders: failed to clear polling orders${e.message}"
            )
        }
    }

    /**
     * 清除指定应用的进程ID记录
     *
     * @param processToken 进程令牌（必需）
     */
    fun clearProcessIdRecord(processToken: String?) {
        // 参数有效性校验
        if (processToken.isNullOrEmpty()) {
            return
        }

        // After this removal isProcessRestarted reports false for the token, so getPollingOrders
        // returns nothing even while a polling snapshot is still stored.
        try {
            val processKey = processIdKey(processToken)
            val cacheHelper = CacheHelper.open("query_order_prefs")
            cacheHelper.remove(processKey)

            PayLogUtil.logInfoWithTag(
                TAG,
                "clearProcessIdRecord: cleared for processToken=${processToken}"
            )
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(
                TAG,
                "clearProcessIdRecord: failed to clear process ID record${e.message}"
            )
        }
    }

    /**
     * 获取轮询订单数据
     *
     * @param processToken 进程令牌（必需）
     * @return 轮询订单映射
     */
    fun getPollingOrders(processToken: String?): Map<String, PaymentPollingStateManager.PaymentOrderInfo> {
        // Returns saved orders only when a restart is detected; an empty result is the same for an
        // empty token, no restart, no snapshot, an expired or corrupt snapshot, or a storage
        // failure, and callers cannot tell these apart.
        if (processToken.isNullOrEmpty()) {
            PayLogUtil.logWarnWithTag(
                TAG,
                "getPollingOrders: processToken is empty"
            )
            return emptyMap()
        }

        // 仅在进程重启时读取缓存
        if (!isProcessRestarted(processToken)) {
            // With no restart detected, the snapshot stays in the store instead of being deleted,
            // so a later call that does detect a restart can still restore it within its 30
            // minutes.
            PayLogUtil.logDebugWithTag(
                TAG,
                "getPollingOrders: not a process restart, skip reading cache for processToken=${processToken}"
            )
            return emptyMap()
        }

        // 进程重启，正常读取缓存数据
        val orders = readPollingOrders(processToken)
        // Even after this clear, isProcessRestarted keeps reporting true in this process until
        // recordCurrentProcessId overwrites the PID record; the one-shot behaviour rests on the
        // removed snapshot, not on the restart check.
        if (orders.isNotEmpty()) {
            PayLogUtil.logInfoWithTag(
                TAG,
                "getPollingOrders: found ${orders.size} cached orders for process restart, processToken=${processToken}"
            )
            // 读取后清除缓存，避免重复恢复
            clearPollingOrders(processToken)
            PayLogUtil.logInfoWithTag(
                TAG,
                "getPollingOrders: cleared cache orders after reading for processToken=${processToken}"
            )
        } else {
            PayLogUtil.logDebugWithTag(
                TAG,
                "getPollingOrders: no cached orders for process restart, processToken=${processToken}"
            )
        }

        return orders
    }

    /**
     * 检查进程是否发生重启（基于 process ID 对比）
     *
     * @param processToken 进程令牌（必需）
     * @param processId 当前进程ID，默认取当前进程的 PID
     * @return 如果进程发生重启返回true，否则返回false
     */
    fun isProcessRestarted(processToken: String?, processId: Int = android.os.Process.myPid()): Boolean {
        // Must run in a new process before that process calls recordCurrentProcessId, because
        // after that the stored PID equals its own and the result is false; the default processId
        // is evaluated again on each call.
        if (processToken.isNullOrEmpty()) {
            return false
        }

        return try {
            val processKey = processIdKey(processToken)
            val cacheHelper = CacheHelper.open("query_order_prefs")
            val cachedData = cacheHelper.getString(processKey, "")

            // 如果没有缓存的进程ID，认为是首次启动，不应该是重启
            if (cachedData?.isEmpty() == true) {
                PayLogUtil.logDebugWithTag(
                    TAG,
                    "isProcessRestarted: no cached process ID for processToken=${processToken}"
                )
                return false
            }

            // 解析缓存的进程ID数据
            val data: Map<String, Any>? = cachedData?.let {
                val type = object : TypeToken<Map<String, Any>>() {}.type
                try {
                    GsonHolder.gson().fromJson(it, type)
                } catch (e: Exception) {
                    PayLogUtil.logError(e.message)
                    null
                }
            }
            // An untyped map holds whatever Number type the parser picks for JSON numbers, so both
            // fields are read through Number instead of being cast straight to Int or Long.
            val cachedProcessId = (data?.get("processId") as? Number)?.toInt()
            // A missing or non-numeric timestamp becomes 0, which the expiry check below always
            // treats as expired; so a record that failed to parse is deleted and reported as no
            // restart.
            val timestamp = (data?.get("timestamp") as? Number)?.toLong() ?: 0L

            // 检查缓存数据是否过期（超过30分钟）
            if (System.currentTimeMillis() - timestamp > 1800000L) {
                PayLogUtil.logInfoWithTag(
                    TAG,
                    "isProcessRestarted: cached process data expired for processToken=${processToken}"
                )
                cacheHelper.remove(processKey)
                return false
            }

            // This check runs after the expiry check, so a fresh record without a usable processId
            // is kept but still reported as no restart.
            if (cachedProcessId == null) {
                PayLogUtil.logWarnWithTag(
                    TAG,
                    "isProcessRestarted: invalid cached process ID for processToken=${processToken}"
                )
                return false
            }

            // 对比当前进程和缓存的进程ID
            val isRestarted = cachedProcessId != processId

            // For example, cached 1234 against current 5678 gives isRestarted true, and cached
            // 1234 against current 1234 gives false.
            PayLogUtil.logInfoWithTag(
                TAG,
                "isProcessRestarted: processToken=${processToken}, cachedProcessId=${cachedProcessId}, " +
                        "currentProcessId=${processId}, isRestarted=${isRestarted}"
            )

            isRestarted
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(
                TAG,
                "isProcessRestarted: failed to check process restart${e.message}"
            )
            false  // 出错时为安全起见，不认为是重启
        }
    }

    /**
     * 记录当前进程ID到缓存中
     * 
     * 记录当前进程的 process ID，
     * 用于后续检测进程重启。
     * 
     * @param processToken 进程令牌（必需）
     * @param processId 当前进程ID
     */
    fun recordCurrentProcessId(processToken: String?, processId: Int) {
        // Overwrites any earlier record for the token and restarts its 30-minute window; the
        // processId given here is what isProcessRestarted later compares with its own processId
        // argument, which defaults to Process.myPid().
        if (processToken.isNullOrEmpty()) {
            PayLogUtil.logWarnWithTag(
                TAG,
                "recordCurrentProcessId: processToken is empty"
            )
            return
        }

        try {
            val processKey = processIdKey(processToken)
            val data = mapOf(
                "processId" to processId,
                "timestamp" to System.currentTimeMillis()
            )
            // The JSON object uses the keys processId and timestamp, the exact names
            // isProcessRestarted reads back, so renaming either key breaks restart detection.
            val dataString = GsonHolder.toJson(data)
            
            val cacheHelper = CacheHelper.open("query_order_prefs")
            cacheHelper.putString(processKey, dataString)

            PayLogUtil.logInfoWithTag(
                TAG,
                "recordCurrentProcessId: recorded processId=${processId} for processToken=${processToken}"
            )
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(
                TAG,
                "recordCurrentProcessId: failed to record process ID${e.message}"
            )
        }
    }

    /**
     * 保存支付状态到持久化存储（用于进程重启恢复）
     *
     * @param processToken 进程令牌（必需）
     * @param payRequestId 支付请求ID
     * @param contractCode 签约码
     * @param channelCode 渠道码
     * @param businessOrderId 业务订单号
     * @param prePayToken 预支付令牌
     */
    fun savePaymentStateForRestart(
        processToken: String?,
        payRequestId: String?,
        contractCode: String?,
        channelCode: String?,
        businessOrderId: String?,
        prePayToken: String?
    ) {
        PayLogUtil.logInfoWithTag(
            TAG,
            "savePaymentStateForRestart: start - processToken=${processToken}"
        )
        // 参数有效性校验
        if (processToken.isNullOrEmpty()) {
            PayLogUtil.logWarnWithTag(
                TAG,
                "savePaymentStateForRestart: processToken is empty, skip saving"
            )
            return
        }

        try {
            val cacheKey = paymentStateKey(processToken)
            PayLogUtil.logInfoWithTag(
                TAG,
                "savePaymentStateForRestart: generated cacheKey=$cacheKey"
            )
            // readPaymentState also deletes an expired record as a side effect, so more than 30
            // minutes after the last save the merge starts from defaults.
            val existingData = readPaymentState(processToken)
            PayLogUtil.logInfoWithTag(
                TAG,
                "savePaymentStateForRestart: existingData present=${existingData != null}"
            )

            // Each null argument keeps the stored value and each non-null one replaces it; with
            // stored payRequestId "A" and channelCode "C", a call passing null and "D" stores "A"
            // and "D". A field therefore cannot be cleared by passing null, and the fresh
            // timestamp restarts the 30-minute window.
            val stateData = (existingData ?: PaymentStateData()).copy(
                payRequestId = payRequestId ?: existingData?.payRequestId,
                contractCode = contractCode ?: existingData?.contractCode,
                channelCode = channelCode ?: existingData?.channelCode,
                businessOrderId = businessOrderId ?: existingData?.businessOrderId,
                prePayToken = prePayToken ?: existingData?.prePayToken,
                processToken = processToken,
                timestamp = System.currentTimeMillis()
            )
            PayLogUtil.logInfoWithTag(
                TAG,
                "savePaymentStateForRestart: updatedData prepared"
            )

            val jsonString = GsonHolder.toJson(stateData)
            PayLogUtil.logInfoWithTag(
                TAG,
                "savePaymentStateForRestart: jsonString length=${jsonString.length}"
            )
            val cacheHelper = CacheHelper.open("query_order_prefs")
            PayLogUtil.logInfoWithTag(
                TAG,
                "savePaymentStateForRestart: cacheHelper=$cacheHelper"
            )
            cacheHelper.putString(cacheKey, jsonString)
            PayLogUtil.logInfoWithTag(
                TAG,
                "savePaymentStateForRestart: data saved to cache successfully"
            )

            // 验证保存是否成功
            val savedData = cacheHelper.getString(cacheKey, "")
            // The read-back only feeds this log; if the value is missing, nothing is thrown and no
            // error is returned.
            PayLogUtil.logInfoWithTag(
                TAG,
                "savePaymentStateForRestart: verification - savedData present=${!savedData.isNullOrEmpty()}"
            )

            PayLogUtil.logInfoWithTag(
                TAG,
                "savePaymentStateForRestart: completed successfully for processToken=${processToken}"
            )
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(
                TAG,
                "savePaymentStateForRestart: failed to save payment state${e.message}"
            )
        }
    }

    /**
     * 保存轮询订单到持久化存储（用于进程重启恢复）
     *
     * @param processToken 进程令牌（必需）
     * @param ordersMap 当前轮询订单映射
     */
    fun savePollingOrdersForRestart(
        processToken: String?,
        ordersMap: Map<String, PaymentPollingStateManager.PaymentOrderInfo>
    ) {
        // 参数有效性校验
        if (processToken.isNullOrEmpty()) {
            PayLogUtil.logWarnWithTag(
                TAG,
                "savePollingOrdersForRestart: processToken is empty, skip saving"
            )
            return
        }

        // An empty map returns without writing, so any earlier snapshot stays stored and can still
        // be restored; clearPollingOrders is the call that removes it.
        if (ordersMap.isEmpty()) {
            PayLogUtil.logDebugWithTag(
                TAG,
                "savePollingOrdersForRestart: ordersMap is empty, skip saving"
            )
            return
        }

        try {
            val cacheKey = pollingOrdersKey(processToken)
            // Replaces the whole snapshot instead of merging with orders saved before, unlike the
            // field merge in savePaymentStateForRestart; map keys are stored as given.
            val persistableOrders = ordersMap.mapValues { (_, orderInfo) ->
                PaymentOrderInfo.fromPollingOrder(orderInfo)
            }

            val ordersData = PollingOrdersData(
                orders = persistableOrders,
                timestamp = System.currentTimeMillis()
            )
            val jsonString = GsonHolder.toJson(ordersData)

            val cacheHelper = CacheHelper.open("query_order_prefs")
            // The new snapshot timestamp restarts the 30-minute window for every order in it, even
            // for orders created long before.
            cacheHelper.putString(cacheKey, jsonString)

            PayLogUtil.logInfoWithTag(
                TAG,
                "savePollingOrdersForRestart: saved ${ordersMap.size} orders for processToken=${processToken}"
            )
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(
                TAG,
                "savePollingOrdersForRestart: failed to save polling orders${e.message}"
            )
        }
    }

    /**
     * Shared tag for every log line written by this object.
     */
    private const val TAG = "PaymentStatePersistenceManager"
}
