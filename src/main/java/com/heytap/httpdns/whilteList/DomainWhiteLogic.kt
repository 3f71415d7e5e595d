/*
 * Maintains a domain white list that is read from the local database through a cache shared by
 * every instance, and pulled from the server when the list is empty, has never been pulled, or is
 * older than the pull interval. The server response body is split on commas into entities, and
 * each parse reports success or failure to statistics. Both network paths save a non-empty result
 * to the database and record the pull time in preferences, which drives the expiry check. An
 * atomic flag allows one network pull at a time; a second caller gets an empty list or false
 * instead of waiting.
 */
package com.heytap.httpdns.whilteList

import com.heytap.common.util.StringUtil
import com.heytap.common.util.formattedNow
import com.heytap.common.util.nowMillis
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.dnsList.DnsIPServiceLogic
import com.heytap.httpdns.env.CheckSafeTask
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.httpdns.serverHost.DnsServerClient
import com.heytap.httpdns.serverHost.ServerHostConstants
import com.heytap.httpdns.serverHost.ServerRequest
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import common.CacheCore
import common.DataLoader
import net.IdentityProvider
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

class DomainWhiteLogic(
    private val dnsEnv: CheckSafeTask,
    private val dnsConfig: HttpDnsConfig,
    val deviceResource: DeviceResource,
    val databaseHelper: HttpDnsDao,
    val dnsServerClient: DnsServerClient?,
    private val statistics: HttpStatHelper?
) {
    private val logger by lazy { deviceResource.logger() }
    /**
     * Comes from the companion's getInstance, so all instances share one cache, and only the
     * executor of the first caller is used.
     */
    val cache: CacheCore<DomainWhiteEntity> by lazy { getInstance(deviceResource.ioExecutor()) }
    /**
     * Set by compareAndSet at the start of either network pull and cleared in a finally block, so
     * a thrown request cannot leave it stuck at true.
     */
    private val requesting = AtomicBoolean(false)
    private val packageName by lazy {
        StringUtil.safeString(HeyCenter.getService(IdentityProvider::class.java)?.packageName())
    }
    private val whiteRequest by lazy {
        ServerRequest<List<DomainWhiteEntity>>(
            ServerHostConstants.RequestPath.WHITE_LIST.value(),
            true,
            mapOf("TAP-APP" to packageName)
        ).run {
            // The checker returns false for a null or empty list.
            addResultChecker {
                !(it.isNullOrEmpty())
            }
            // The response path is reported as the host, with an empty ip string; a null response
            // is reported as failed and parses to null.
            setParser {
                if (it?.isSuccess() == true) {
                    sendStatSucceeded(path(), "", it.message())
                } else {
                    sendStatFailed(path(), "", it?.message())
                }
                // Blank pieces are dropped, so a body of "a.com,,b.com" yields entities for a.com
                // and b.com only.
                it?.body()?.split(",")?.filter { it.isNotBlank() }?.map {
                    DomainWhiteEntity(it)
                }
            }
        }
    }

    private val databaseLoader by lazy {
        cache.fromDisk {
            databaseHelper.queryWhiteList()
        }.build(KEY)
    }
    private val requestNetList: DataLoader<DomainWhiteEntity> by lazy {
        cache.fromNetwork({
            // When another pull is already running, this returns an empty list at once rather than
            // waiting.
            if (requesting.compareAndSet(false, true)) {
                logger.info(TAG, "send white list request.")
                // A null client or response yields an empty list, and only a non-empty result is
                // saved and stamped, so a failed pull leaves the old pull time and the entry stays
                // expired.
                try { (dnsServerClient?.sendRequest(whiteRequest)?.also {
                    if (it.isNotEmpty()) {
                        databaseHelper.saveWhiteList(it)
                        savePullTime()
                        logger.debug(
                            TAG,
                            "get white list from net ,size is ${it.size},update time ${formattedNow()}"
                        )
                    }
                } ?: listOf<DomainWhiteEntity>()) } finally {
                    requesting.set(false)
                }
            } else {
                logger.info(TAG, "has already request white ..")
                listOf<DomainWhiteEntity>()
            }

        }).expireIf {
            isPullExpired()
        }.build(KEY)
    }

    /**
     * Synchronized on the instance, like isPullExpired, so the time is not read while it is being
     * written.
     */
    @Synchronized
    private fun savePullTime() {
        deviceResource.preferences().edit().putLong(KEY_HTTPDNS_PULL_TIME, nowMillis()).apply()
    }

    private fun sendStatFailed(host: String, ips: String, message: String?) {
        statistics?.reportDnsResult(
            false,
            host,
            ips,
            dnsEnv.envName(),
            deviceResource.deviceInfo().statInfo(),
            dnsConfig.aug(),
            message
        )
    }

    private fun sendStatSucceeded(host: String, ips: String, message: String?) {
        statistics?.reportDnsResult(
            true,
            host,
            ips,
            dnsEnv.envName(),
            deviceResource.deviceInfo().statInfo(),
            dnsConfig.aug(),
            message
        )
    }

    /**
     * Seeds the database only on a first run, when it holds no entries and no pull time has been
     * recorded; after any successful pull the given list is ignored, and null does nothing.
     */
    fun setInnerWhiteList(innerWhiteList: List<String>?) {
        innerWhiteList?.let { whiteList ->
            val currentList = databaseHelper.queryWhiteList()
            val lastPullTime = deviceResource.preferences().getLong(KEY_HTTPDNS_PULL_TIME, 0)
            //has pull list or db has cache
            if (currentList.isEmpty() && lastPullTime == 0L) {
                logger.debug(TAG, "setInnerWhiteList:$whiteList")
                val whiteEntityList = whiteList.map {
                    DomainWhiteEntity(it)
                }
                databaseHelper.saveWhiteList(whiteEntityList)

            }
        }
    }

    fun buildCacheKey(host: String, cacheKey: String): String {
        val userId = dnsConfig.aug()
        // For example, host "a.com" and cacheKey "x" give "a.comx-1" when aug() is blank, and
        // "a.comx7" when aug() is "7".
        return host + cacheKey + if (userId.isBlank()) "-1" else userId
    }


    /**
     * The result comes only from the local list; any fetch starts asynchronously and does not
     * change this call's answer.
     */
    fun containsHost(host: String): Boolean {
        val time = deviceResource.preferences().getLong(KEY_HTTPDNS_PULL_TIME, 0)
        val local = databaseLoader.get().map {
            it.host
        }
        val result = local.contains(host)
        if (result) {
            logger.debug(TAG, "host:$host hit cache ,last update time is $time")
            // A hit with no recorded pull time means the list came from setInnerWhiteList, so a
            // server pull is started.
            if (time == 0L) {
                requestNetList.fetchAsync()
            }
        } else {
            // A miss starts a pull only if nothing was ever pulled or the local list is empty; an
            // expired but non-empty list is not refreshed here.
            if (time == 0L || local.isEmpty()) {
                logger.debug(
                    TAG,
                    "host:$host not hit cache，local size is ${local.size},last update time is $time and will send request "
                )
                requestNetList.fetchAsync()
            } else {
                logger.debug(TAG, "host:$host cache not hit ,last update time is $time")
            }
        }
        return result
    }

    /**
     * Uses get rather than fetchAsync, so the network load runs in the calling thread.
     */
    fun refreshIfNeeded() {
        if (databaseLoader.get()
                .isEmpty() || isPullExpired()
        ) requestNetList.get()
    }

    /**
     * 此域名是否需要使用本地dns
     */
    fun isForceLocalDns(host: String) =
        deviceResource.preferences().getBoolean(KEY_HTTPDNS_FORCE_LOCAL_DNS + host, false)

    @Synchronized
    fun isPullExpired(): Boolean {
        val pullTime = deviceResource.preferences().getLong(KEY_HTTPDNS_PULL_TIME, 0)
        // The interval is 604800000 ms, seven days; with no stored time the pull time is 0, so the
        // list always counts as expired.
        return nowMillis() - pullTime >= WHITE_LIST_PULL_INTERVAL
    }

    /**
     * Returns true only when a non-empty list was saved; it returns false when a pull is already
     * running, the client is null, or the response is null or empty.
     */
    fun requestWhiteList(): Boolean {
        return if (requesting.compareAndSet(false, true)) {
            logger.debug(TAG, "resend white list request.")
            val success = try { dnsServerClient?.sendRequest(whiteRequest)?.let { result ->
                logger.debug(
                    TAG,
                    "refresh white list from net ,size is ${result.size},update time ${formattedNow()}"
                )
                if (result.isNotEmpty()) {
                    databaseHelper.saveWhiteList(result)
                    savePullTime()
                    // Putting the list into the memory store lets cache readers see it without
                    // reading the database again.
                    cache.memoryStore().put(KEY, result)
                    com.heytap.httpdns.WhiteHostRegistry.updateHosts(result.map {
                        it.host
                    })
                    // clear the last used ip of every refreshed host
                    result.forEach {
                        val cus = deviceResource.deviceInfo().cacheKeyPart()
                        val key = buildCacheKey(it.host, cus)
                        DnsIPServiceLogic
                            .getInstance(deviceResource.ioExecutor())
                            .addressCache()[key].forEach {
                                it.latelyIp = null
                            }
                    }
                    true
                } else false
            } ?: false } finally {
                requesting.set(false)
            }
            success
        } else false
    }

    companion object {
        private const val TAG = "WhiteDnsLogic"
        private const val KEY = "white_domain_cache_key"
        private const val KEY_HTTPDNS_PULL_TIME = "dn_list_pull_time"
        private const val KEY_HTTPDNS_FORCE_LOCAL_DNS = "gslb_force_local_dns_"
        private const val WHITE_LIST_PULL_INTERVAL = 604800000L
        @Volatile
        private var sharedCache: CacheCore<DomainWhiteEntity>? = null

        /**
         * Double-checked locking on the volatile field creates the cache once; the executor passed
         * in later calls is ignored.
         */
        fun getInstance(executorService: ExecutorService): CacheCore<DomainWhiteEntity> {
            if (sharedCache == null) {
                synchronized(DomainWhiteLogic::class.java) {
                    if (sharedCache == null) {
                        sharedCache = CacheCore.create(executorService)
                    }
                }
            }
            return sharedCache!!
        }
    }
}
