/*
 * Keeps, per token, the extra report parameters that later uploads merge back in, through one
 * process-wide instance. cacheParams stores a copy of a map without its event_id and log_tag
 * entries, and getParams returns that copy by token. The LRU budget counts parameters, not
 * entries, and an evicted map is cleared.
 */
package com.oplus.pay.monitor.upload

import androidx.collection.LruCache
import com.oplus.pay.basic.PayLogUtil

internal class ReportCache {
    companion object {
        @Volatile
        private var instance: ReportCache? = null

        fun getInstance(): ReportCache {
            return instance ?: synchronized(this) {
                instance ?: ReportCache().also { instance = it }
            }
        }
    }

    @Volatile
    private var cache: LruCache<String, HashMap<String, String>> = LruMapCache(2048)

    fun cacheParams(params: Map<String, String>) {
        if (!params.containsKey("token")) {
            return
        }

        // Copying leaves the caller's map intact, and dropping per-event fields keeps them from
        // overwriting the next event's values when merged.
        val newParam = HashMap(params)
        if (newParam.containsKey("event_id")) {
            newParam.remove("event_id")
        }
        if (newParam.containsKey("log_tag")) {
            newParam.remove("log_tag")
        }

        val key = newParam["token"] ?: ""
        if (key.isNotEmpty()) {
            cache.put(key, newParam)
        }
    }

    fun getParams(processToken: String): Map<String, String>? {
        return cache.get(processToken)
    }

    private class LruMapCache(maxSize: Int) :
        LruCache<String, HashMap<String, String>>(maxSize) {

        // 每条缓存的大小按参数个数计算
        override fun sizeOf(key: String, value: HashMap<String, String>): Int {
            PayLogUtil.d("${value.size}")
            // An entry with 5 parameters uses 5 of the 2048 units, so about 400 such entries fit
            // before the least recently used ones are evicted.
            return value.size
        }

        override fun entryRemoved(
            evicted: Boolean,
            key: String,
            oldValue: HashMap<String, String>,
            newValue: HashMap<String, String>?
        ) {
            super.entryRemoved(evicted, key, oldValue, newValue)
            if (evicted) {
                oldValue.clear()
            }
        }
    }
}
