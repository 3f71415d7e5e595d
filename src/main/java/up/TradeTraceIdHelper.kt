/*
 * Keeps trade trace ids in an in-memory map keyed by token digests and by a parent-span key, and
 * persists one current id under "CURRENT_TRACE_ID" in CacheHelper storage. initTradeTraceId writes
 * the id under the token digest, under the parent-span key and to storage. The lookup methods read
 * memory first; on a miss they read storage and cache the result under the parent-span key. A
 * second map holds a context string for each trace id.
 */
package up

import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.digest.DigestHelper
import pay.storage.CacheHelper

/**
 * 链路追踪 id 工具：生成 traceId，并在内存与 MMKV 中缓存、读取。
 */
object TradeTraceIdHelper {

    private const val TAG = "TradeTraceIdHelper"

    /**
     * setParentSpanName replaces this key. Ids stored under an earlier span name stay in the map,
     * but getTradeTraceId reads only the current key.
     */
    private var parentSpanName = "tradeTraceIdName"

    /**
     * traceId 缓存。key 为 token 摘要或 [parentSpanName]，value 为 traceId。
     */
    private val traceIdsByKey = LinkedHashMap<String, String>()

    /**
     * traceId 对应的交易追踪上下文。
     */
    private val tradeTraceContexts = LinkedHashMap<String, String>()

    /**
     * 从 MMKV 读取 traceId；为空或读取失败时返回 null。
     */
    private fun loadTraceIdFromMmkv(): String? {
        // Any Throwable from opening or reading storage is logged and turned into null, so callers
        // see a missing id and a failed read the same way.
        return try {
            val traceId = CacheHelper.open()
                .getString("CURRENT_TRACE_ID", "")
            if (traceId.isNullOrEmpty()) {
                PayLogUtil.logWarnWithTag(TAG,"getTraceIdFromMmkv: no traceId in MMKV")
                null
            } else {
                PayLogUtil.logDebugWithTag(TAG,"getTraceIdFromMmkv: retrieved traceId=$traceId")
                traceId
            }
        } catch (thr: Throwable) {
            PayLogUtil.logErrorWithTag(TAG,"getTraceIdFromMmkv: failed to get traceId, error=${thr.message}")
            null
        }
    }

    private fun saveTraceIdToMmkv(traceId: String?) {
        try {
            CacheHelper.open().putString("CURRENT_TRACE_ID", traceId)
            PayLogUtil.logDebugWithTag(TAG,"saveTraceIdToMmkv: saved traceId=$traceId")
        } catch (thr: Throwable) {
            PayLogUtil.logErrorWithTag(TAG,"saveTraceIdToMmkv: failed to save traceId, error=${thr.message}")
        }
    }

    @JvmStatic
    fun getTradeTraceId(): String? {
        // Example: after initTradeTraceId(..., spanName = "pay"), this reads the key
        // "pay--tradeTraceIdName".
        var traceId = traceIdsByKey[parentSpanName]
        // 内存优先，MMKV 补位
        if (traceId.isNullOrEmpty()) {
            traceId = loadTraceIdFromMmkv()
            if (!traceId.isNullOrEmpty()) {
                traceIdsByKey[parentSpanName] = traceId
                PayLogUtil.logInfoWithTag(TAG,"getTradeTraceId: restored from MMKV, traceId=$traceId")
            }
        }
        return traceId
    }

    /**
     * A null traceId is looked up as the empty-string key.
     */
    fun getTradeTraceContext(traceId: String?): String? {
        return tradeTraceContexts[traceId.orEmpty()]
    }

    /**
     * 初始化 traceId：part 为空时由 order / prePayToken 生成。
     * traceId 同时写入 token 摘要 key、[parentSpanName] key 及 MMKV。
     */
    fun initTradeTraceId(
        isPrePay: Boolean,
        sign: String?,
        prePayToken: String?,
        part: String?,
        spanName: String?,
    ) {
        // A non-empty part is used as is. Otherwise an id is generated, and it can be "" (for
        // example, isPrePay = true with prePayToken = null); that empty id is still stored below.
        val traceId = if (part.isNullOrEmpty()) {
            generateTraceId(isPrePay, sign, prePayToken)
        } else {
           part
        }

        PayLogUtil.logDebugWithTag(TAG,"initTradeTraceId traceId=$traceId, order=$sign, prePayToken=${if (prePayToken.isNullOrEmpty()) prePayToken else "***"}")
        // The key ignores isPrePay: it digests prePayToken when that is non-empty, otherwise sign.
        // This matches getTradeTraceIdByOrder with the same arguments.
        traceIdsByKey[TokenDigester.digest(sign, prePayToken)] = traceId
        // This must run before the next line so the id lands under the new span key. A null
        // spanName gives "null--tradeTraceIdName".
        setParentSpanName(spanName)
        traceIdsByKey[parentSpanName] = traceId
        saveTraceIdToMmkv(traceId)
    }

    fun removeTraceIdFromMmkv() {
        try {
            CacheHelper.open().remove("CURRENT_TRACE_ID")
            PayLogUtil.logDebugWithTag(TAG,"removeTraceIdMMKV")
        } catch (thr: Throwable) {
            PayLogUtil.logErrorWithTag(TAG,"saveTraceIdToMmkv: failed to remove traceId, error=${thr.message}")
        }
    }

    /**
     * 按 processToken 摘要查询 traceId，未命中时从 MMKV 恢复。
     */
    fun getTradeTraceIdByToken(processToken: String): String? {
        // digest("", t) hashes the same string as digest(t, null), so a token registered as either
        // order or prePayToken produces the same key here.
        val key = TokenDigester.digest("",processToken)
        var traceId = traceIdsByKey[key]
        if (traceId.isNullOrEmpty()) {
            // The restored id is cached under the parent-span key, not under this token's key, so
            // later misses for this token read storage again.
            traceId = loadTraceIdFromMmkv()
            if (!traceId.isNullOrEmpty()) {
                traceIdsByKey[parentSpanName] = traceId
                PayLogUtil.logInfoWithTag(TAG,"getTradeTraceId: restored from MMKV, traceId=$traceId")
            }
        }
        return traceId
    }

    /**
     * 按 order / prePayToken 摘要查询 traceId，未命中时从 MMKV 恢复。
     */
    fun getTradeTraceIdByOrder(order: String?, prePayToken: String?): String? {
        val key = TokenDigester.digest(order, prePayToken)
        var traceId = traceIdsByKey[key]
        if (traceId.isNullOrEmpty()) {
            traceId = loadTraceIdFromMmkv()
            if (!traceId.isNullOrEmpty()) {
                traceIdsByKey[parentSpanName] = traceId
                PayLogUtil.logInfoWithTag(TAG,"getTradeTraceId: restored from MMKV, traceId=$traceId")
            }
        }
        return traceId
    }

    /**
     * 将按订单号查到的 traceId 补录到 signOrder 摘要 key 下。
     */
    fun registerSignOrder(orderNo: String?, signOrder: String) {
        // Because lookup falls back to storage, signOrder can be bound to the persisted id even
        // when orderNo was never registered.
        val sequence = getTradeTraceIdByOrder(orderNo, null)
        if (!sequence.isNullOrEmpty()) {
            val digest = TokenDigester.digest(signOrder,null)
            traceIdsByKey[digest] = sequence
        }
    }

    /**
     * 将 newKey 与另一个标识绑定到已有 traceId：优先按 order 查找，再按 prePayToken 查找。
     */
    fun rebindTradeTraceKey(newKey: String, order: String?, prePayToken: String?) {
        // With the storage fallback, this finds an id whenever storage holds one. The second
        // branch is then reached only when prePayToken is empty or no id exists.
        val sequence = getTradeTraceIdByOrder(order, null)
        if (!sequence.isNullOrEmpty() && !prePayToken.isNullOrEmpty()) {
            val digest = TokenDigester.digest(newKey,null)
            val current = TokenDigester.digest(prePayToken,null)
            traceIdsByKey[digest] = sequence
            traceIdsByKey[current] = sequence
            return
        }

        val currentSequence = getTradeTraceIdByOrder(null, prePayToken)
        if (!currentSequence.isNullOrEmpty() && !order.isNullOrEmpty()) {
            val digest = TokenDigester.digest(newKey,null)
            val current = TokenDigester.digest(order,null)
            traceIdsByKey[digest] = currentSequence
            traceIdsByKey[current] = currentSequence
        }
    }

    /**
     * @param withPrePay 为 true 时由 prePayToken 生成，否则由 order 生成
     * */
    private fun generateTraceId(withPrePay: Boolean, order: String?, prePayToken: String?): String {
        return when {
           // A null source yields ""; an empty but non-null source still gets the prefix and a
           // digest.
           withPrePay -> if (prePayToken == null) "" else "KeKePay#${DigestHelper.digestString(prePayToken)}"
            else -> if (order == null) "" else "KeKePay#${DigestHelper.digestString(order)}"
        }
    }

    /**
     * Overwrites any context already stored for this traceId.
     */
    fun putTradeTraceContext(traceId: String, tradeTraceContext: String) {
        tradeTraceContexts[traceId] = tradeTraceContext
    }

    fun setParentSpanName(spanName: String?) {
        parentSpanName = "$spanName--tradeTraceIdName"
        PayLogUtil.logDebug("parentSpanName:$parentSpanName")
    }
}
