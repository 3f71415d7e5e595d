/*
 * Keeps, for each app id, an in-memory map from resource URL to the manifest record of an
 * installed offline package, and turns a hit into a ResourceCache that points at the unpacked
 * file. The installer fills it through addCache after saving records. The request interceptor
 * reads it through getResourceCache, and clearCache or clearAllByAppId drop entries. A read-write
 * lock guards lookups and updates of the per-app maps, and every caller uses the one shared
 * instance in the companion.
 */
package com.braratra.lanvidex.core

import android.text.TextUtils
import android.util.LruCache
import com.braratra.lanvidex.db.entity.LanviDexResRecord
import com.braratra.lanvidex.entity.ResourceCache
import com.braratra.lanvidex.utils.PkgPathUtils
import hub.AnalyticsHub
import java.io.File
import java.util.HashMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import urlutil.UrlUtils

/**
 * 离线包资源的Cache管理类
 */
class LanviDexCacheManager {
    //key appid, value map
    private val cache: LruCache<String, MutableMap<String, LanviDexResRecord>> = LruCache(5 * 1024 * 1024)
    /**
     * LruCache keeps its default sizeOf of 1 per entry, so the limit above counts app ids, not
     * bytes; this lock lets many readers look up at once while addCache and clearCache change maps
     * alone.
     */
    private val lock = ReentrantReadWriteLock()

    /**
     * 返回缓存资源的路径
     */
    private fun getCachePath(record: LanviDexResRecord): String {
        // Joins the package root straight to pkgId, as the installer does for its unzip folder,
        // e.g. root "/r/", pkgId 12, name "js/a.js" gives "/r/12/js/a.js".
        return PkgPathUtils.getPkgRootPath() + record.pkgId + File.separator + record.name
    }

    /**
     * 根据appid取出cache map
     */
    private fun getCacheMap(appId: String): MutableMap<String, LanviDexResRecord>? {
        lock.readLock().lock()
        try {
            return cache[appId]
        } finally {
            lock.readLock().unlock()
        }
    }

    /**
     * 添加缓存
     */
    fun addCache(appId: String, list: List<LanviDexResRecord>?) {
        lock.writeLock().lock()
        try {
            // Taking the read lock inside getCacheMap is allowed while this thread holds the write
            // lock; an existing map is reused, so new records merge into it and a repeated URL
            // overwrites the older record.
            var map = getCacheMap(appId)
            if (map == null) {
                map = HashMap()
            }
            if (list != null) {
                for (record in list) {
                    val url = record.url
                    if (!TextUtils.isEmpty(url)) {
                        // Keys are the record URL as stored, while getResourceCache looks up the
                        // unified form of the request URL, so both must agree for a hit.
                        map[url] = record
                    }
                }
                if (map.isNotEmpty()) {
                    AnalyticsHub.logger.i(
                        "LanviDexCacheManager",
                        "add cache success, appId:$appId, cache size:${map.size}"
                    )
                    // This second, reentrant acquire raises the hold count to two; the inner
                    // finally drops it to one and the outer finally releases it, even on the
                    // return below, which also skips the failure log.
                    lock.writeLock().lock()
                    try {
                        cache.put(appId, map)
                    } finally {
                        lock.writeLock().unlock()
                    }
                    return
                }
            }
        } finally {
            lock.writeLock().unlock()
        }
        // Reached when the list is null, or when no earlier map existed and every record's URL was
        // empty.
        AnalyticsHub.logger.i("LanviDexCacheManager", "add cache failed, appId:$appId, cache size is zero")
    }

    fun clearAllByAppId(appId: String) {
        AnalyticsHub.logger.i("LanviDexCacheManager", "clearAllByAppId, appId:$appId")
        // Drops the whole app map in one call without taking the class lock.
        cache.remove(appId)
    }

    /**
     * 删除缓存
     */
    fun clearCache(appId: String, list: List<LanviDexResRecord>) {
        AnalyticsHub.logger.i(
            "LanviDexCacheManager",
            "clearCache begin, appId:  $appId, list size: ${list.size}, map size: ${cache.get(appId)?.size}"
        )
        lock.writeLock().lock()
        try {
            // Without a map for the app this returns early; the finally still unlocks, but the end
            // log is skipped.
            val resMap = cache.get(appId) ?: return
            for (record in list) {
                // Removes by the record's fifth component, which has to equal the URL key added by
                // addCache for the entry to go; keys not present are ignored.
                resMap.remove(record.component5())
            }
        } finally {
            lock.writeLock().unlock()
        }
        AnalyticsHub.logger.i(
            "LanviDexCacheManager",
            "clearCache end, appId:  $appId, list size: ${list.size}, map size: ${cache.get(appId)?.size}"
        )
    }

    /**
     * 返回缓存的资源信息
     */
    fun getResourceCache(appId: String, oriUrl: String): ResourceCache? {
        if (TextUtils.isEmpty(oriUrl)) {
            AnalyticsHub.logger.e("LanviDexCacheManager", "getUrlPath, url is null !")
            return null
        }
        val url = UrlUtils.unifyUrl(oriUrl)
        val record: LanviDexResRecord?
        lock.readLock().lock()
        try {
            val map = cache.get(appId)
            if (map == null) {
                AnalyticsHub.logger.d("LanviDexCacheManager", "getUrlPath, map == null !")
                return null
            }
            // Only the map lookup sits under the read lock; the result object is built after
            // release.
            record = map[url]
        } finally {
            lock.readLock().unlock()
        }
        if (record == null) {
            AnalyticsHub.logger.d(
                "LanviDexCacheManager",
                "getUrlPath, cache do not contain the url ! url: $url"
            )
            return null
        }
        val resourceCache = ResourceCache()
        resourceCache.pkgId = record.pkgId
        resourceCache.path = getCachePath(record)
        resourceCache.type = record.type
        resourceCache.md5 = record.md5
        resourceCache.headers = UrlUtils.parseToMap(record.headers)
        return resourceCache
    }

    companion object {
        /**
         * One shared instance, so the records the installer adds are the ones the interceptor
         * later reads.
         */
        val instance = LanviDexCacheManager()
    }
}
