/*
 * Builds numeric IDs by shifting a random worker part left 12 bits and ORing in a 12-bit sequence,
 * and derives a persisted string ID from them. The sequence is read from CacheHelper under
 * "snowflake_sequence". nextIdPersisted writes the incremented sequence back, while nextId only
 * reads it. getSnowflakeId returns the stored "snowflake_id" when present. Otherwise it digests
 * the sum of one persisted and one non-persisted ID and saves the result. The public methods are
 * synchronized on the instance, and each method first returns PatchProxy's result when it reports
 * support.
 */
package com.oplus.pay.basic.util.device

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.digest.DigestHelper
import pay.storage.CacheHelper
import java.util.Random
import java.util.UUID

class SnowflakeIdGenerator {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

/******************** 成员变量   */

    private val sequenceBits = 12L

    /**
     * Evaluates to 4095 (0xFFF): -1 shl 12 clears the low 12 bits, and the xor with -1 keeps only
     * those bits.
     */
    private val sequenceMask = (-1L) xor (-1L shl sequenceBits.toInt())

    /**
     * Reloaded from storage at the start of each ID call, so its value between calls is never
     * read.
     */
    private var sequence = -1L

    private val random = Random()

    /******************** 工具方法   */

    private fun nextWorkerId(): Int {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 1454, arrayOf<Class<*>>(), Integer.TYPE)
        if (result.isSupported) {
            return result.result as Int
        }
        // Drawn from a fresh UUID on every call, so the worker part differs from ID to ID rather
        // than identifying a worker.
        var hashCode = UUID.randomUUID().toString().replace("-", "").hashCode()
        if (hashCode < 0) {
            hashCode = -hashCode
        }
        return hashCode
    }

    private fun loadSequence(): Long {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 1456, arrayOf<Class<*>>(), java.lang.Long.TYPE)
        if (result.isSupported) {
            return result.result as Long
        }
        // -1 means no sequence has been stored yet.
        return CacheHelper.open().getLong("snowflake_sequence", -1L)
    }

    private fun saveSequence(sequence: Long) {
        if (PatchProxy.proxy(arrayOf<Any?>(sequence), this, changeQuickRedirect, false, 1455, arrayOf<Class<*>>(java.lang.Long.TYPE), Void.TYPE).isSupported) {
            return
        }
        CacheHelper.open().putLong("snowflake_sequence", sequence)
    }

    private fun loadSnowflakeId(): String {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 1458, arrayOf<Class<*>>(), String::class.java)
        if (result.isSupported) {
            return result.result as String
        }
        return CacheHelper.open().getString("snowflake_id", "") ?: ""
    }

    private fun saveSnowflakeId(snowflakeId: String) {
        if (PatchProxy.proxy(arrayOf<Any?>(snowflakeId), this, changeQuickRedirect, false, 1457, arrayOf<Class<*>>(String::class.java), Void.TYPE).isSupported) {
            return
        }
        CacheHelper.open().putString("snowflake_id", snowflakeId)
    }

    /*
     * 获取下一个ID
     */
    @Synchronized
    fun nextId(): Long {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 1453, arrayOf<Class<*>>(), java.lang.Long.TYPE)
        if (result.isSupported) {
            return result.result as Long
        }
        val currentWorkerId = nextWorkerId()
        // The sequence is read but not written back, so while a value is stored, repeated calls
        // return stored + 1 each time.
        sequence = loadSequence()
        if (sequence == -1L) {
            // With no stored sequence, it starts from a random value in 0..4094, because nextInt's
            // bound is exclusive.
            sequence = random.nextInt(sequenceMask.toInt()).toLong()
        }
        // The mask wraps the sequence around: a stored 4095 becomes 4096 and 0xFFF = 0.
        sequence = (sequence + 1) and sequenceMask
        if (sequence > sequenceMask || sequence < 0) {
            throw IllegalArgumentException(String.format("sequence Id can't be greater than %d or less than 0", sequence))
        }
        // For example, worker 5 and sequence 7 give 5 × 4096 + 7 = 20487.
        return (currentWorkerId.toLong() shl sequenceBits.toInt()) or sequence
    }

    /*
    * 获取分号下一个ID持久化
    */
    @Synchronized
    fun nextIdPersisted(): Long {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 1452, arrayOf<Class<*>>(), java.lang.Long.TYPE)
        if (result.isSupported) {
            return result.result as Long
        }
        val currentWorkerId = nextWorkerId()
        sequence = loadSequence()
        if (sequence == -1L) {
            sequence = random.nextInt(sequenceMask.toInt()).toLong()
        }
        sequence = (sequence + 1) and sequenceMask
        // The new sequence is written before the range check, so the next load continues from it.
        saveSequence(sequence)
        if (sequence > sequenceMask || sequence < 0) {
            throw IllegalArgumentException(String.format("sequence Id can't be greater than %d or less than 0", sequence))
        }
        return (currentWorkerId.toLong() shl sequenceBits.toInt()) or sequence
    }

    @Synchronized
    fun getSnowflakeId(): String {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 1451, arrayOf<Class<*>>(), String::class.java)
        if (result.isSupported) {
            return result.result as String
        }
        var snowflakeId = loadSnowflakeId()
        // Logs the stored value, which is "" on first use.
        PayLogUtil.logDebug("SnowflakeGenerate:snowflakeId:$snowflakeId")
        if (snowflakeId.isEmpty()) {
            // Operands evaluate left to right: nextIdPersisted stores sequence s, then nextId
            // loads s and uses s + 1. The decimal string of the two IDs' sum is what gets
            // digested.
            snowflakeId = DigestHelper.digest(nextIdPersisted().plus(nextId()).toString())
            PayLogUtil.logDebug("SnowflakeGenerate:newSnowflakeId:$snowflakeId")
            // Once saved, later calls return this same value without generating new IDs.
            saveSnowflakeId(snowflakeId)
        }
        return snowflakeId
    }
}
