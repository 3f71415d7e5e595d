/*
 * Caches HTTP-DNS answers per network SSID in two layers: an in-memory host map and a file cache
 * obtained lazily from the configured storage. Lookups read memory first, refill it from the file
 * entry for the current SSID when it is empty, and then fall back to a stored default map and a
 * single default-domain entry. A saved query result replaces both layers for the current SSID. A
 * dedicated handler thread turns update requests into HttpDnsManager.tryNormalUpdate calls, and a
 * network change clears memory, resets the update throttle and requests an update. Every read and
 * write of the caches holds the shared lock.
 */
package app.httpdns;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovik.httpdns.httpdns.entity.DnsInfoLocal;
import com.jalrovik.httpdns.httpdns.entity.DnsResultLocal;

import java.util.HashMap;
import java.util.Map;

import app.cache3.Cache;
import app.cache3.CacheImpl;
import app.cache3.CacheManager;
import app.network.NetworkConfig;
import common.Logger2;
import env.DeviceEnv;
import model.DnsInfo;
import model.DnsResult;

/**
 * DNS记录缓存管理<br>
 * 管理方式：以"ssid"为标识，把多组域名的IP等信息缓存<br>
 * 网络切换时，清空内存缓存、重置更新时间，并通知查询DNS<br>
 */

public class DnsCache implements DeviceEnv.NetworkListener {

    /**
     * Host-to-record map for the current SSID only. It is emptied on network change, on save and
     * on full clear, and an empty map tells getCachedDns to reload from the file cache.
     */
    Map<String, DnsInfoLocal> memoryCache = new HashMap<>();

    /**
     * Obtained once by getFileCache and then reused; clearAllCache sets it back to null so that
     * the next access obtains a new one.
     */
    Cache fileCache = null;

    /**
     * Guards memoryCache and fileCache, which are used from both the handler thread and caller
     * threads.
     */
    final Object lock = new Object();

    CacheManager cacheFactory = null;
    private Handler handler;

    private HandlerThread handlerThread;

    /**
     * The context argument is not used here, because storage comes from NetworkConfig. Once
     * registered as a network listener, onNetworkChanged may be called at any time.
     */
    public DnsCache(Context context) {
        cacheFactory = NetworkConfig.getStorage();
        startHandlerThread();
        DeviceEnv.getInstance().registerNetworkListener(this);
    }

    /**
     * The name matters only on the first successful call; after that the stored instance is
     * returned whatever name is passed. An empty name, or any Throwable from obtainCache, yields
     * null, and callers treat null as having no file layer.
     */
    private Cache getFileCache(String name) {
        if (!TextUtils.isEmpty(name)) {
            try {
                if (fileCache == null) {
                    fileCache = cacheFactory.obtainCache(name,
                            60 * 1024 * 1024, false);
                }
                return fileCache;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void startHandlerThread() {
        handlerThread = new HandlerThread("HttpDnsThread");
        handlerThread.start();

        // Messages are handled on the HttpDnsThread looper, so tryNormalUpdate runs off the
        // caller's thread. Message 10000 carries the update mode in arg1, and other codes are
        // ignored.
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10000:
                        HttpDnsManager.getInstance().tryNormalUpdate(msg.arg1);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onNetworkChanged() {
        synchronized (lock) {
            // Clearing memory makes the next lookup reload from the file entry of the new SSID
            // instead of serving records from the previous network.
            memoryCache.clear();
        }
        // Resetting lastUpdateTime lets the next mode-0 update pass its ten-minute throttle.
        HttpDnsManager.getInstance().resetLastUpdate();
        sendUpdateMessage(1);
    }

    /**
     * 发出DNS更新消息
     *
     * @param dnsQueryType 更新类型
     */
    public void sendUpdateMessage(int dnsQueryType) {
        // At most one update message is queued. While one is pending, later requests are dropped
        // along with their mode, so a pending mode 0 request is not replaced by a later mode 1
        // request.
        if (!handler.hasMessages(10000)) {
            Message message = handler.obtainMessage();
            message.what = 10000;
            message.arg1 = dnsQueryType;
            handler.sendMessage(message);
        }
    }

    /**
     * 清除所有缓存
     */
    public synchronized void clearAllCache() {
        // Holds both the object monitor and the shared lock, so it cannot interleave with a
        // lookup, a freshness check or a save.
        synchronized (lock) {
            long startTime = System.currentTimeMillis();
            Cache fileCache = getFileCache("cache_gslb");
            if (fileCache != null) {
                try {
                    // The cast expects the storage to hand out a CacheImpl. If it does not, the
                    // exception is caught, and the memory clear and storage removal below still
                    // run.
                    CacheImpl cache = (CacheImpl) fileCache;
                    cache.getCache().clear();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            memoryCache.clear();

            // Removing the named cache and nulling the field makes getFileCache obtain a new
            // instance on its next call.
            cacheFactory.removeCache("cache_gslb");
            this.fileCache = null;

            Logger2.info("httpdns", "HttpDnsPool::clearAllCache@" + (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * 获取DNS数据
     *
     * @param hostname 域名
     * @return DNS信息
     */
    public DnsInfoLocal getCachedDns(String hostname) {
        // Results come in this order: a valid memory hit for the host; otherwise, only when memory
        // stays empty, the default map; otherwise, for the default GSLB domain, its single stored
        // entry. The result is null when none of these applies or the SSID is unknown.
        synchronized (lock) {
            String ssid = DeviceEnv.getInstance().getSsid();
            if (TextUtils.isEmpty(ssid)) {
                Logger2.debug("httpdns", "HttpDnsPool::get fail#ERROR:UNKNOWN NET SSID!!!");
                return null;
            }

            long startTime = System.currentTimeMillis();

            Cache cache = getFileCache("cache_gslb");

            // Memory is refilled only when it is empty. Entries with an empty key, a null value or
            // isValid() false are skipped, so memory can still be empty afterwards.
            if (memoryCache.isEmpty()) {
                Logger2.info("httpdns", "HttpDnsPool::load file cache for ssid#" + ssid);
                DnsResultLocal dnsResultLocal = (DnsResultLocal)
                        (cache == null ? null : cache.get(ssid));
                if (dnsResultLocal != null && dnsResultLocal.dnsInfoMap != null && dnsResultLocal.dnsInfoMap.size() > 0) {
                    for (Map.Entry<String, DnsInfoLocal> entry : dnsResultLocal.dnsInfoMap.entrySet()) {
                        if (entry != null && !TextUtils.isEmpty(entry.getKey())) {
                            String domain = entry.getKey();
                            DnsInfoLocal dnsInfo = entry.getValue();
                            if (dnsInfo != null && dnsInfo.isValid()) {
                                memoryCache.put(domain, dnsInfo);
                            }
                        }
                    }
                }
            }

            DnsInfoLocal dnsCache = null;
            boolean isDefault = false;
            // The default map is consulted only when no SSID-specific record survived. When memory
            // holds other hosts but not this one, the result stays null at this point.
            if (memoryCache.isEmpty()) {
                Map<String, DnsInfoLocal> defaultResult = (Map<String, DnsInfoLocal>)
                        (cache == null ? null : cache.get("key_default_gslb_cache"));
                if (defaultResult != null && !defaultResult.isEmpty()) {
                    dnsCache = defaultResult.get(hostname);
                    if (dnsCache != null && dnsCache.isValid()) {
                        isDefault = true;
                    } else {
                        dnsCache = null;
                    }
                }
            } else if (memoryCache.containsKey(hostname)) {
                dnsCache = memoryCache.get(hostname);
                if (dnsCache != null && !dnsCache.isValid()) {
                    dnsCache = null;
                }
            }

            // This last fallback returns the stored entry as it is, without an isValid check.
            if (dnsCache == null && cache != null && GslbDomains.DEFAULT_DOMAIN.equals(hostname)) {
                dnsCache = (DnsInfoLocal) cache.get("key_default_gslb_dns_cache");
            }

            if (dnsCache != null) {
                Logger2.info("httpdns", "HttpDnsPool::get dnsCache isDefault:  " + isDefault + " ssid:" + ssid + "#" + hostname + "#" + dnsCache + "#" + (System.currentTimeMillis() - startTime));
            }
            return dnsCache;
        }
    }


    /**
     * 检查DNS缓存是否过期
     *
     * @param ssid 网络标识
     * @return 缓存是否可用
     */
    public boolean isCacheFresh(String ssid) {
        // A result is fresh when the stored receive time lies strictly between 0 and now and the
        // elapsed time is under updateInterval minus one hour. Example: with updateInterval
        // 7,200,000 ms and recvTime 30 minutes ago, 1,800,000 < 3,600,000, so it is fresh; at 70
        // minutes it is stale. If updateInterval is one hour or less, nothing is ever fresh. A
        // missing entry or an absent file cache counts as stale.
        synchronized (lock) {
            long startTime = System.currentTimeMillis();
            Cache cache = getFileCache("cache_gslb");
            DnsResultLocal dnsResultLocal = (DnsResultLocal) (cache == null ? null : cache.get(ssid));
            if (dnsResultLocal != null) {
                // A zero, negative or future receive time, for example after a clock change,
                // counts as stale.
                if (dnsResultLocal.recvTime <= 0 || dnsResultLocal.recvTime >= startTime) {
                    return false;
                }
                long passedTime = startTime - dnsResultLocal.recvTime;
                return passedTime < (dnsResultLocal.updateInterval - 60 * 60 * 1000L);
            }
            return false;
        }
    }

    /**
     * 保存查询回来的数据
     *
     * @param dnsResult 查询结果
     */
    public void saveDnsResult(DnsResult dnsResult) {
        // A result is stored only when its code is 0 and the SSID is non-empty.
        synchronized (lock) {
            String ssid = DeviceEnv.getInstance().getSsid();
            if (TextUtils.isEmpty(ssid)) {
                Logger2.debug("httpdns", "HttpDnsPool::saveDnsResult error@UNKNOWN NET SSID!!!");
                return;
            } else if (dnsResult == null || dnsResult.getCode() != 0) {
                Logger2.info("httpdns", "HttpDnsPool::saveDnsResult error@"
                        + (dnsResult == null ? "result null" : "" + dnsResult.getCode()) + " ssid:" + ssid);
                return;
            }

            Cache cache = getFileCache("cache_gslb");
            if (cache != null) {
                // The old SSID entry and default map are removed before writing, so a result that
                // lacks one of the lists leaves that slot empty rather than stale. The single
                // default-domain entry is not removed here and keeps its previous value unless it
                // is overwritten below.
                cache.put(ssid, null);
                cache.put("key_default_gslb_cache", null);
            }
            memoryCache.clear();

            long currentTime = System.currentTimeMillis();

            if (dnsResult.getDnsList() != null && dnsResult.getDnsList().size() > 0) {
                DnsResultLocal dnsResultLocal = new DnsResultLocal();

                for (DnsInfo dnsInfo : dnsResult.getDnsList()) {
                    // Every record gets the same receive time, so they all age together.
                    DnsInfoLocal dnsInfoLocal = DnsInfoLocal.fromDnsInfo(dnsInfo, currentTime);

                    memoryCache.put(dnsInfo.getHost(), dnsInfoLocal);
                    dnsResultLocal.dnsInfoMap.put(dnsInfo.getHost(), dnsInfoLocal);

                    // These summary fields are overwritten on each pass, so they end up holding
                    // the last record's values; isCacheFresh reads updateInterval from here.
                    dnsResultLocal.lastIpInterval = dnsInfoLocal.lastIpInterval;
                    dnsResultLocal.updateInterval = dnsInfoLocal.updateInterval;
                    dnsResultLocal.keepTime = dnsInfoLocal.keepTime;
                    dnsResultLocal.recvTime = currentTime;
                }
                if (cache != null) {
                    cache.put(ssid, dnsResultLocal);
                }
                Logger2.info("httpdns", "HttpDnsPool::saveDnsResult ssid:" + ssid + " result: " + dnsResultLocal.toString());
            }

            if (dnsResult.getDefaultList() != null && dnsResult.getDefaultList().size() > 0) {
                Map<String, DnsInfoLocal> defaultMap = new HashMap<>();

                for (DnsInfo dnsInfo : dnsResult.getDefaultList()) {
                    DnsInfoLocal dnsInfoLocal = DnsInfoLocal.fromDnsInfo(dnsInfo, currentTime);
                    defaultMap.put(dnsInfo.getHost(), dnsInfoLocal);
                }
                if (cache != null) {
                    cache.put("key_default_gslb_cache", defaultMap);
                }
                String defaultDomain = GslbDomains.DEFAULT_DOMAIN;
                // The default-domain record is also stored under its own key, so it survives later
                // saves whose default list lacks it.
                if (cache != null && defaultMap.get(defaultDomain) != null) {
                    cache.put("key_default_gslb_dns_cache", defaultMap.get(defaultDomain));
                }
                Logger2.info("httpdns", "HttpDnsPool::saveDnsResult default result: " + DnsResultLocal.formatDnsInfoMap(defaultMap));
            }
        }
    }
}
