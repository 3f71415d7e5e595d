/*
 * Decides whether the outcomes screen may open for a pay order and rejects any later launch for
 * the same order. canLaunchActivity looks the order up first in an in-process map, then in a long
 * timestamp kept in CacheHelper storage under a prefixed key. Only when both miss does it record
 * the current time in both places and return true. Each decision and each storage write is traced
 * through OutcomesTraceHelper with a LinkedHashMap built by one of the report helpers.
 * clearPayOrder and clearAll remove records so an order can pass again, and these two plus
 * canLaunchActivity all serialize on one write lock.
 */
package outcomes.check

import android.text.TextUtils
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.monitor.api.model.BizKeyType
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionResultStatusCodes
import com.oplus.pay.outcomes.OutcomesParam
import pay.storage.CacheHelper
import trace.outcomes.OutcomesTraceHelper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * OutcomesActivity 防重管理器（单例）
 * 用于防止OutcomesActivity重复打开
 *
 *
 * 核心特性：
 * 1. 单例模式，全局仅一个实例
 * 2. 两级检查机制：内存 → MMKV
 * 3. 线程安全（ConcurrentHashMap + ReentrantReadWriteLock）
 * 4. MMKV存储：存储 Long 类型时间戳
 *
 *
 * 两级检查机制：
 * 1. Level 1: 内存检查（O(1)）- 最快速，无IO开销
 *
 * - 检查 ConcurrentHashMap<payOrder, Long>
 * - 如果命中，直接返回 false，拒绝创建
 *
 *
 * 2. Level 2: MMKV检查 - 存储 Long 类型时间戳
 *
 * - 检查 MMKV（键：PAYORDER_UNI_ID + payOrder，值：Long 时间戳）
 * - 如果 MMKV 存在有效时间戳（> 0），返回 false，拒绝创建
 * - 如果都未命中，存入内存并记录时间戳到 MMKV，允许创建
 *
 *
 * 线程安全：
 * - ConcurrentHashMap：支持高并发读写
 * - ReentrantReadWriteLock：保证复合操作原子性
 * - 写锁：canLaunchActivity、clearPayOrder、clearAll（独占）
 */
object OutcomesActivityDuplicateChecker {
    /**
     * 内存防重缓存：存储正在拉起的 payOrder
     * key: payOrder, value: 时间戳
     */
    private val activePayOrders: ConcurrentHashMap<String, Long> = ConcurrentHashMap()

    /**
     * 并发控制锁：
     * - 写锁：canLaunchActivity、clearPayOrder、clearAll（独占）
     */
    private val rwLock: ReentrantReadWriteLock = ReentrantReadWriteLock()

    /**
     * 从MMKV获取时间戳
     *
     * 使用 CacheHelper.open() 访问存储
     *
     * @param payOrder 支付订单号
     * @return Long 时间戳值，如果不存在或异常返回 -1
     */
    private fun getMmkvTimestamp(payOrder: String): Long {
        return runCatching {
            val sharedPreferences =
                CacheHelper.open()
            val mmkvKey = PAYORDER_UNI_ID + payOrder
            // -1 is the default for a missing key, so a missing key and a failed read give the
            // same value.
            val timestamp = sharedPreferences.getLong(mmkvKey, -1L)

            // Only positive values count as a record, so a stored 0 or negative value reads as a
            // miss in canLaunchActivity.
            if (timestamp > 0) {
                PayLogUtil.logDebugWithTag(
                    TAG,
                    "getMmkvTimestamp: payOrder=$payOrder, key=$mmkvKey, timestamp=$timestamp"
                )
            }
            timestamp
        }.onFailure { e ->
            PayLogUtil.logErrorWithTag(
                TAG,
                "getMmkvTimestamp: mmkv error payOrder=$payOrder, error=${e.message}"
            )
        }.getOrDefault(-1L) // 异常时返回-1作为兜底值
    }

    /**
     * 保存时间戳到MMKV
     *
     * 使用 CacheHelper.open() 访问存储
     *
     * @param payOrder 支付订单号
     * @param timestamp 时间戳值
     * @param params 业务参数
     */
    private fun saveMmkvTimestamp(payOrder: String, timestamp: Long, params: OutcomesParam?) {
        // 获取当前时间戳
        val startTime = System.currentTimeMillis()
        val mmkvKey = PAYORDER_UNI_ID + payOrder

        runCatching {
            // 获取存储实例
            val sharedPreferences =
                CacheHelper.open()
            // The value written is the caller's timestamp, which is the same value
            // canLaunchActivity puts in the memory map, so both levels hold one time.
            sharedPreferences.putLong(mmkvKey, timestamp)

            PayLogUtil.logDebugWithTag(
                TAG,
                "saveMmkvTimestamp: payOrder=$payOrder, key=$mmkvKey, timestamp=$timestamp"
            )
            // Runs inside runCatching, so an exception thrown while tracing success is also caught
            // and reported through reportSaveError.
            reportSaveSuccess(params, payOrder, mmkvKey, startTime)
        }.onFailure { e ->
            PayLogUtil.logErrorWithTag(
                TAG,
                "saveMmkvTimestamp: error payOrder=$payOrder, error=${e.message}"
            )
            // A failed write does not roll back the memory entry or change the result of
            // canLaunchActivity; the order is still blocked for the life of the map.
            reportSaveError(params, payOrder, mmkvKey, startTime, e)
        }
    }

    /**
     * 成功：内存无命中 且 MMKV无时间戳，允许创建
     *
     * @param params 业务参数
     * @param payOrder 支付订单号
     * @param timestamp 检查时间戳
     */
    private fun reportCheckPassed(params: OutcomesParam?, payOrder: String, timestamp: Long) {
        val traceMap = LinkedHashMap<String, String>().apply {
            put(
                BizKeyType.KEY_BIZ_NODE.value,
                BizNode.TRANSACTION_RESULT.value
            )
            put(
                BizKeyType.KEY_PRE_TOKEN.value,
                params?.bizExt?.prePayToken ?: ""
            )
            put(BizKeyType.KEY_ORDER.value, payOrder)
            put(BizKeyType.KEY_BIZ_RESULT.value, BizResult.SUCCESS.value)
            put(
                BizKeyType.KEY_BIZ_CODE.value,
                TransactionResultStatusCodes.CODE_05_005_0000.statusCode
            )
            // payReqId comes from params.payOrder, while KEY_ORDER uses the payOrder argument, so
            // the two fields can differ.
            put("payReqId", params?.payOrder ?: "")
            put("checkLevel", "all_pass")
            put("checkTime", timestamp.toString())
        }
        OutcomesTraceHelper.traceDuplicateCheckAllow(traceMap)
    }

    /**
     * 不成功：命中防重，不允许创建
     *
     * @param params 业务参数
     * @param payOrder 支付订单号
     * @param checkLevel 防重命中层级（level1_memory/level2_mmkv）
     * @param rejectReason 拒绝原因（memory_hit/mmkv_hit）
     * @param lastShowTime 结果页上次展示时间
     * @param currentTime 当前时间
     * @param statusCodes 上报状态码
     */
    private fun reportDuplicate(
        params: OutcomesParam?,
        payOrder: String,
        checkLevel: String,
        rejectReason: String,
        lastShowTime: Long,
        currentTime: Long,
        statusCodes: TransactionResultStatusCodes,
    ) {
        // Elapsed milliseconds since the earlier record, e.g. lastShowTime 1000 and currentTime
        // 4500 give timeDiff 3500.
        val timeDiff = currentTime - lastShowTime
        val traceMap = LinkedHashMap<String, String>().apply {
            put(
                BizKeyType.KEY_BIZ_NODE.value,
                BizNode.TRANSACTION_RESULT.value
            )
            put(BizKeyType.KEY_PRE_TOKEN.value, params?.bizExt?.prePayToken ?: "")
            put(BizKeyType.KEY_ORDER.value, payOrder)
            // Every rejection is traced as an ERROR result; only statusCodes tells the memory hit
            // from the storage hit.
            put(BizKeyType.KEY_BIZ_RESULT.value, BizResult.ERROR.value)
            put(
                BizKeyType.KEY_BIZ_CODE.value,
                statusCodes.statusCode
            )
            put("payReqId", params?.payOrder ?: "")
            put("checkLevel", checkLevel)
            put("rejectReason", rejectReason)
            put("lastShowTime", lastShowTime.toString())
            put("timeDiff", timeDiff.toString())
        }
        // Rejections go to traceResultPageShow, while passed checks go to
        // traceDuplicateCheckAllow.
        OutcomesTraceHelper.traceResultPageShow(traceMap)
    }

    /**
     * 保存失败：MMKV 写入异常
     *
     * @param params 业务参数
     * @param payOrder 支付订单号
     * @param saveKey 尝试保存的key
     * @param startTime 开始保存时间
     * @param e 异常
     */
    private fun reportSaveError(
        params: OutcomesParam?,
        payOrder: String,
        saveKey: String,
        startTime: Long,
        e: Throwable,
    ) {
        // Milliseconds from just before storage was opened until the failure was caught.
        val saveTime = System.currentTimeMillis() - startTime
        val traceMap = LinkedHashMap<String, String>().apply {
            put(
                BizKeyType.KEY_BIZ_NODE.value,
                BizNode.TRANSACTION_RESULT.value
            )
            put(BizKeyType.KEY_PRE_TOKEN.value, params?.bizExt?.prePayToken ?: "")
            put(BizKeyType.KEY_ORDER.value, payOrder)
            put(BizKeyType.KEY_BIZ_RESULT.value, BizResult.ERROR.value)
            put(
                BizKeyType.KEY_BIZ_CODE.value,
                TransactionResultStatusCodes.CODE_05_006_0001.statusCode
            )
            // A throwable with no message is traced as "unknown error" so the map never holds a
            // null value.
            put(BizKeyType.KEY_BIZ_ERROR_MSG.value, e.message ?: "unknown error")
            put("payReqId", params?.payOrder ?: "")
            put("saveKey", saveKey)
            put("saveTime", saveTime.toString())
            put("failReason", "exception")
        }
        OutcomesTraceHelper.traceMmkvSaveFail(traceMap)
    }

    /**
     * 保存成功：MMKV 写入成功
     *
     * @param params 业务参数
     * @param payOrder 支付订单号
     * @param saveKey 保存的key
     * @param startTime 开始保存时间
     */
    private fun reportSaveSuccess(
        params: OutcomesParam?,
        payOrder: String,
        saveKey: String,
        startTime: Long,
    ) {
        // Taken after putLong returned, so saveTime covers opening storage and writing.
        val saveTime = System.currentTimeMillis() - startTime
        val traceMap = LinkedHashMap<String, String>().apply {
            put(
                BizKeyType.KEY_BIZ_NODE.value,
                BizNode.TRANSACTION_RESULT.value
            )
            put(BizKeyType.KEY_PRE_TOKEN.value, params?.bizExt?.prePayToken ?: "")
            put(BizKeyType.KEY_ORDER.value, payOrder)
            put(BizKeyType.KEY_BIZ_RESULT.value, BizResult.SUCCESS.value)
            put(
                BizKeyType.KEY_BIZ_CODE.value,
                TransactionResultStatusCodes.CODE_05_006_0000.statusCode
            )
            put("payReqId", params?.payOrder ?: "")
            put("saveKey", saveKey)
            put("saveTime", saveTime.toString())
        }
        OutcomesTraceHelper.traceMmkvSaveSuccess(traceMap)
    }

    /**
     * 检查是否可以拉起Activity
     * 两级检查机制：
     * 1. 内存检查（快速、无IO）
     * 2. MMKV检查（存储Long类型时间戳）：存在有效时间戳则拦截
     *
     * 判断规则：
     * - Level 1: 内存命中 -> 拒绝
     * - Level 2: MMKV有时间戳（> 0） -> 拒绝
     * - 其他情况：允许创建并记录
     *
     * 线程安全：
     * - 写锁保证整个过程原子性
     * - 确保检查和添加操作的原子性
     * - 避免线程A检查通过但尚未添加时，线程B也检查通过
     *
     * @param payOrder 支付订单号
     * @param params 业务参数
     * @return true-允许创建，false-拒绝创建
     */
    fun canLaunchActivity(payOrder: String, params: OutcomesParam?): Boolean {
        // 边界检查：payOrder为空，允许创建但不做防重记录
        if (TextUtils.isEmpty(payOrder)) {
            PayLogUtil.logWarnWithTag(
                TAG,
                "payOrder is empty, allow launch but not cache"
            )
            // Nothing is stored for an empty order, so repeated empty-order calls are always
            // allowed.
            return true
        }
        // One time value serves as the record stored at both levels and as the currentTime for
        // timeDiff on rejection.
        val currentTimestamp = System.currentTimeMillis()

        // 先释放当前线程持有的读锁，再获取写锁，结束后恢复读锁
        val readHoldCount = if (rwLock.writeHoldCount == 0) rwLock.readHoldCount else 0
        repeat(readHoldCount) { rwLock.readLock().unlock() }
        rwLock.writeLock().lock()
        try {
            PayLogUtil.logInfoWithTag(TAG,"canLaunchActivity: start inspection payOrder=$payOrder")

            // Level 1: 检查内存缓存（最快）
            val memCacheTime = activePayOrders[payOrder]
            // The map keeps an entry until clearPayOrder or clearAll removes it, so an order that
            // passed once is rejected here from then on.
            if (memCacheTime != null) {
                PayLogUtil.logDebugWithTag(
                    TAG,
                    "canLaunchActivity: Level 1 hits memory payOrder=$payOrder"
                )
                reportDuplicate(params, payOrder, "level1_memory", "memory_hit",
                                memCacheTime, currentTimestamp, TransactionResultStatusCodes.CODE_05_005_0001)
                return false
            }

            PayLogUtil.logDebugWithTag(
                TAG,
                "canLaunchActivity: Level 1 not hit smemory payOrder=$payOrder"
            )
            // Level 2: 检查MMKV时间戳
            val mmkvTimestamp = getMmkvTimestamp(payOrder)

            // 如果 mmkvTimestamp > 0，说明命中了缓存
            if (mmkvTimestamp > 0) {
                PayLogUtil.logDebugWithTag(
                    TAG,
                    "canLaunchActivity: Level2 mmkv hits payOrder=$payOrder, timestamp=$mmkvTimestamp"
                )
                reportDuplicate(params, payOrder, "level2_mmkv", "mmkv_hit",
                                mmkvTimestamp, currentTimestamp, TransactionResultStatusCodes.CODE_05_005_0002)
                return false
            }

            PayLogUtil.logDebugWithTag(
                TAG,
                "canLaunchActivity: Level2 mmkv not hits  payOrder=$payOrder"
            )

            // 内存和 MMKV 都未命中，允许创建
            // 1. 添加到内存缓存
            activePayOrders[payOrder] = currentTimestamp
            // 2. 记录到 MMKV（存储时间戳）
            saveMmkvTimestamp(payOrder, currentTimestamp, params)
            reportCheckPassed(params, payOrder, currentTimestamp)
            return true
        } finally {
            // Read locks are taken back while the write lock is still held, which
            // ReentrantReadWriteLock allows as a downgrade, and the thread returns with the same
            // read count it had on entry.
            repeat(readHoldCount) { rwLock.readLock().lock() }
            rwLock.writeLock().unlock()
        }
    }

    /**
     * 清除指定payOrder
     *
     * 清除范围：
     * - 内存缓存：移除
     * - MMKV缓存：移除
     *
     * 线程安全：
     * - 使用写锁确保原子性，避免清除过程中产生竞态条件
     * - 确保两处清除操作的原子性
     *
     * @param payOrder 支付订单号
     */
    fun clearPayOrder(payOrder: String) {
        // 边界检查
        if (TextUtils.isEmpty(payOrder)) {
            // Returns silently with no lock taken, unlike removeMmkvTimestamp, which logs a
            // warning for the same case.
            return
        }
        // 先释放当前线程持有的读锁，再获取写锁，结束后恢复读锁
        val readHoldCount = if (rwLock.writeHoldCount == 0) rwLock.readHoldCount else 0
        repeat(readHoldCount) { rwLock.readLock().unlock() }
        rwLock.writeLock().lock()
        try {

            // 清除内存缓存
            val removedTimestamp = activePayOrders.remove(payOrder)
            if (removedTimestamp != null) {
                PayLogUtil.logDebugWithTag(
                    TAG,
                    "clearPayOrder: clear memory payOrder=$payOrder"
                )
            }

            // 清除 MMKV
            removeMmkvTimestamp(payOrder)

            PayLogUtil.logInfoWithTag(
                TAG,
                "clearPayOrder: all payOrder=$payOrder"
            )
        } finally {
            repeat(readHoldCount) { rwLock.readLock().lock() }
            rwLock.writeLock().unlock()
        }
    }

    /**
     * 从MMKV删除时间戳
     *
     * @param payOrder 支付订单号
     */
    fun removeMmkvTimestamp(payOrder: String) {
        // 边界检查
        if (TextUtils.isEmpty(payOrder)) {
            PayLogUtil.logWarnWithTag(
                TAG,
                "removeMmkvTimestamp: payOrder is empty, skip"
            )
            return
        }

        runCatching {
            // 获取存储实例
            val sharedPreferences =
                CacheHelper.open()

            // 删除该key
            val mmkvKey = PAYORDER_UNI_ID + payOrder
            // Removing a key that is not stored changes nothing, so calling this more than once
            // for an order is harmless.
            sharedPreferences.remove(mmkvKey)

            PayLogUtil.logDebugWithTag(
                TAG,
                "removeMmkvTimestamp: payOrder=$payOrder, key=$mmkvKey"
            )
        }.onFailure { e ->
            // MMKV 错误只记录日志，不向外抛出
            PayLogUtil.logErrorWithTag(
                TAG,
                "removeMmkvTimestamp: mmkv error payOrder=$payOrder, error=${e.message}"
            )
        }
    }

    /**
     * 清空所有
     *
     * 清除范围：
     * - 内存缓存：全部清空
     * - MMKV缓存：清除内存中记录的payOrder对应的key
     *
     * 线程安全特性：
     * - 使用写锁独占，避免清空过程中其他线程访问
     * - 清空Map前先获取所有key，保证操作完整性
     */
    fun clearAll() {
        // 先释放当前线程持有的读锁，再获取写锁，结束后恢复读锁
        val readHoldCount = if (rwLock.writeHoldCount == 0) rwLock.readHoldCount else 0
        repeat(readHoldCount) { rwLock.readLock().unlock() }
        rwLock.writeLock().lock()
        try {
            val memoryCount = activePayOrders.size

            // 获取所有需要清除的key
            val keysToRemove = activePayOrders.keys.toList()

            // 清空内存缓存
            activePayOrders.clear()

            // 清除 MMKV 中的时间戳
            for (payOrder in keysToRemove) {
                removeMmkvTimestamp(payOrder)
            }

            // memoryCount was read before clear(), so it reports how many entries were removed.
            PayLogUtil.logInfoWithTag(
                TAG,
                "clearAll: all cleared memory count=$memoryCount"
            )
        } finally {
            // Same restore order as in canLaunchActivity: read locks come back before the write
            // lock is released.
            repeat(readHoldCount) { rwLock.readLock().lock() }
            rwLock.writeLock().unlock()
        }
    }

    /**
     * Prefix added to each pay order to form its storage key, e.g. order "A1" is stored under the
     * prefix followed by "A1".
     */
    private const val PAYORDER_UNI_ID = "OUTCOMES_MMKV_PAYORDER_KEY_"

    private const val TAG = "OutcomesActivityDuplicateChecker"
}
