/*
 * Keeps function protocols in memory as one set per cache key and copies each appended list to
 * disk, under a per-key entry and a shared backup entry. findProtocol first resolves the key and
 * refills memory from disk if the key is missing. It then returns the first protocol whose
 * categoryName matches, in insertion order.
 */
package pelvimex

import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.config.model.response.FunctionProtocol
import json.GsonHolder
import pay.storage.CacheHelper

class PelviMexLocalDataSource {

    //一个接口可以对应多个协议
    private val cache = mutableMapOf<String, MutableSet<FunctionProtocol>>()

    /**
     * Null or empty lists are ignored. New entries merge into the key's existing set, but only the
     * given list is written to disk, so disk holds the latest list rather than the merged set.
     */
    fun appendToCache(cacheKey: String, list: List<FunctionProtocol>?) {
        if (list.isNullOrEmpty()) return
        PayLogUtil.logErrorWithTag("FPLocalDataSource", "appendPelviMexToCache:cacheKey:$cacheKey&list:${GsonHolder.toJson(list)}")
        if (cache[cacheKey] != null) {
            cache[cacheKey]!!.addAll(list)
        } else {
            cache[cacheKey] = mutableSetOf<FunctionProtocol>().apply {
                addAll(list)
            }
        }

        persistToDisk(cacheKey, list)
        PayLogUtil.logErrorWithTag("FPLocalDataSource", "appendPelviMexToCache:${GsonHolder.toJson(cache[cacheKey])}")
    }

    private fun persistToDisk(cacheKey: String, flatList: List<FunctionProtocol>?) {
        if (flatList.isNullOrEmpty()) return
        PayLogUtil.logErrorWithTag("FPLocalDataSource", "appendPelviMexToDisk:${GsonHolder.toJson(cache[cacheKey])}")
        val flatListJson = GsonHolder.toJson(flatList)
        CacheHelper.open().putString("cache_scene_func_protocol_$cacheKey", flatListJson)
        // the latest list is also kept under the backup key for lookups without a cache key
        CacheHelper.open().putString("cache_scene_func_protocol_cache_key_func_protocol_backup", flatListJson)
    }

    fun findProtocol(categoryName: String, cacheKey: String): FunctionProtocol? {
        //找不到FunctionProtocol，说明内存缓存丢失了，这时内存缓存要从磁盘缓存中初始化一次。
        val resolvedCacheKey = resolveCacheKey(cacheKey)
        return cache[resolvedCacheKey]?.let { protocols ->
            PayLogUtil.logErrorWithTag("FPLocalDataSource", "getFunProtocol:${GsonHolder.toJson(protocols)}&categoryName:$categoryName")
            protocols.find { it.categoryName == categoryName }
        }
    }

    /**
     * An empty key becomes the backup key, which maps onto the backup disk entry. A disk reload
     * goes through appendToCache, so it also rewrites disk. If disk has nothing, the key is still
     * returned and findProtocol yields null.
     */
    private fun resolveCacheKey(cacheKey: String): String {
        val resolvedCacheKey = cacheKey.ifEmpty { "cache_key_func_protocol_backup" }
        if (cache.isEmpty() || cache[resolvedCacheKey] == null) {
            val flatPelviMexSet = readFromDisk(resolvedCacheKey)
            flatPelviMexSet?.let {
                appendToCache(resolvedCacheKey, it.toList())
            }
        }
        return resolvedCacheKey
    }

    /**
     * Falls back to the backup entry when the per-key entry is absent. Empty strings and parse
     * failures give null.
     */
    private fun readFromDisk(cacheKey: String): Set<FunctionProtocol>? {
        val flatProtocolString = CacheHelper.open().getString("cache_scene_func_protocol_$cacheKey", null)
                ?: CacheHelper.open().getString("cache_scene_func_protocol_cache_key_func_protocol_backup", null)
        return if (flatProtocolString?.isNotEmpty() == true)
            try {
                GsonHolder.instance.fromJson<Set<FunctionProtocol>>(
                        flatProtocolString,
                        PelviMexSetType().type
                )
            } catch (e: Exception) {
                PayLogUtil.logError(e.message)
                null
            }
        else null
    }
}
