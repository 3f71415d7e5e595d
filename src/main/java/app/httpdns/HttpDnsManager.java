/*
 * Singleton that serves HTTP-DNS lookups from DnsCache and decides when to refresh them. lookup
 * reads the cache and asks DnsCache to schedule an update. The handler thread then calls
 * tryNormalUpdate, which applies the SSID, in-progress, ten-minute and freshness checks before
 * query starts a DnsQuerier transaction. That transaction's result returns through onResult into
 * saveDnsResult. Server commands toggle the forbidden flag, which blocks both lookup and query,
 * and may clear the cache or force a query.
 */
package app.httpdns;

import android.content.Context;
import android.text.TextUtils;

import com.jalrovik.httpdns.httpdns.entity.DnsInfoLocal;
import com.jalrovik.httpdns.httpdns.entity.IpInfoLocal;
import com.nearme.common.util.SingletonHolder;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import app.network.DefaultHttpEngine;
import common.AesKeyManager;
import common.Logger2;
import core.BaseManager;
import core.RemoteConfigHolder;
import dns.DnsResolver;
import env.DeviceEnv;
import httpdns.GatewayCommandManager;
import model.DnsHistory;
import model.DnsResult;
import okhttp3.p_2;
import okhttp3.z_2;

public class HttpDnsManager extends BaseManager implements DnsQuerier.QueryCallback {
    /**
     * The context argument is ignored: getInstance passes null, and the constructor takes its
     * context from AesKeyManager.
     */
    private static SingletonHolder<HttpDnsManager, Context> instanceHolder = new SingletonHolder<HttpDnsManager, Context>() {
        @Override
        protected HttpDnsManager create(Context context) {
            return new HttpDnsManager();
        }
    };

    DnsCache cache;
    DnsResolver dnsResolver = new DnsResolver();
    DefaultHttpEngine netEngine;

    Context context;

    /**
     * Time of the last mode-0 update attempt in epoch milliseconds; 0 means no attempt since the
     * last reset.
     */
    private long lastUpdateTime = 0L;

    public static final int DEFAULT_MODE = 0;
    private boolean forbidden = false;
    /**
     * Set in query and cleared in onResult, which runs on the transaction's callback thread;
     * volatile makes the change visible to the handler thread.
     */
    private volatile boolean querying = false;

    public static HttpDnsManager getInstance() {
        return instanceHolder.getInstance((Context) null);
    }

    @Override
    public void setNetEngine(DefaultHttpEngine netEngine) {
        this.netEngine = netEngine;
        GatewayCommandManager.getInstance().load();
    }

    /**
     * querying is cleared on every path, so a failed query does not block later ones. Only results
     * with code 0 are saved.
     */
    @Override
    public void onResult(DnsResult result) {
        Logger2.info("httpdns", "dnsResult:" + result);
        if (result == null) {
            Logger2.info("httpdns", "HttpDns::query failed#result null");
            querying = false;
        } else if (result.getCode() != 0) {
            Logger2.info("httpdns", "HttpDns::query failed#result code: " + result.getCode());
            querying = false;
        } else {
            cache.saveDnsResult(result);
            querying = false;
        }
    }

    @Override
    public p_2 getDns() {
        return dnsResolver;
    }

    @Override
    public void onRequestFailed(z_2 response) {
        GatewayCommandManager.getInstance().handleCommand(response);
        if (RemoteConfigHolder.getInstance() != null) {
            RemoteConfigHolder.getInstance().setRefreshNeeded(false);
        }
    }

    /**
     * 网络或状态发生变化时，需要重置查询时间
     */
    public void resetLastUpdate() {
        this.lastUpdateTime = 0;
    }

    public DefaultHttpEngine getNetEngine() {
        return netEngine;
    }

    /**
     * 查询DNS信息
     *
     * @param hostname 域名
     * @return DNS数据
     */
    public List<IpInfoLocal> lookup(String hostname) throws UnknownHostException {
        // An empty host throws; an unknown SSID or the forbidden state returns null; a cache miss
        // returns an empty list. On a hit, the returned list is a new list filled with the cached
        // record's IPs.
        if (TextUtils.isEmpty(hostname)) {
            throw new UnknownHostException("HttpDns::lookup fail#hostname is empty");
        }

        if (TextUtils.isEmpty(DeviceEnv.getInstance().getSsid())) {
            return null;
        }
        if (forbidden) {
            Logger2.info("httpdns", "HttpDns::lookup fail#forbide");
            return null;
        }
        DnsInfoLocal dnsInfoLocal = cache.getCachedDns(hostname);
        List<IpInfoLocal> ipInfoList = new ArrayList<>();
        if (dnsInfoLocal != null) {
            ipInfoList.addAll(dnsInfoLocal.ipList);
            Logger2.info("httpdns", "HttpDns::lookup succ#" + dnsInfoLocal);
        }
        // Lookups of the GSLB hosts themselves do not schedule an update.
        if (!isGslbDomain(hostname)) {
            cache.sendUpdateMessage(0);
        }
        return ipInfoList;
    }


    /**
     * 处理服务下发的指令,对DNS行为产生影响
     *
     * @param cmd
     * @param procInit
     * @param firstRecv
     */
    public void handleGslbCommand(int cmd, boolean procInit, boolean firstRecv) {
        // Example: cmd 123 gives cmd2 3 and initCmd 23. cmd 9 gives cmd2 9, which the mask turns
        // into 1, and cmd2 8 becomes 0, which only clears forbidden.
        int cmd2 = cmd % 10;
        int initCmd = cmd % 100;
        if (cmd2 != 0) {
            performGslbCmd2(cmd2 & 7, procInit, firstRecv);
        }

        if (initCmd != 0) {
            handleInit(initCmd, procInit, firstRecv);
        }
    }

    public void handleInit(int cmd, boolean procInit, boolean firstRecv) {
        Logger2.info("httpdns", "gslb:procInit=" + procInit + " firstRecv=" + firstRecv);
        // A refresh is requested only when both flags are false.
        if (!procInit && !firstRecv && cmd != 0 && RemoteConfigHolder.getInstance() != null) {
            RemoteConfigHolder.getInstance().setRefreshNeeded(true);
        }
    }

    /**
     * 处理指令 0，清除停止标志
     * 1，清除停止标志和缓存，并强制重新查询
     * 2，停止查询，并清空缓存
     * 3，恢复查询，并清空缓存
     * 仅在initCompleted为false时清空缓存
     *
     * @param cmd2
     * @param initCompleted
     * @param upgrade
     */
    public void performGslbCmd2(int cmd2, boolean initCompleted, boolean upgrade) {
        Logger2.debug("httpdns", "HttpDns::performGslbCmd(" + cmd2 + "," + initCompleted + "," + upgrade + ")");

        // The cache is cleared only when the second argument is false, and case 1 queries only
        // when both flags are false. Values 4 to 7 match no case and change nothing.
        switch (cmd2) {
            case 0:
                forbidden = false;
                break;
            case 1:
                // 清除缓存，并强制更新DNS
                forbidden = false;
                if (!initCompleted) {
                    cache.clearAllCache();
                    if (!upgrade) {
                        Logger2.debug("httpdns", "HttpDns::forceUpdate");
                        // This goes through query, so it is skipped if the manager is forbidden or
                        // another query is still in progress.
                        query(DnsQuerier.UPDATE_FORCE, null);
                    }
                }
                break;
            case 2:
                // 不再查询DNS
                forbidden = true;
                if (!initCompleted) {
                    cache.clearAllCache();
                }
                break;
            case 3:
                // 恢复查询DNS
                forbidden = false;
                if (!initCompleted) {
                    cache.clearAllCache();
                }
                break;
        }
    }

    /**
     * 查询DNS
     *
     * @param mode UPDATE_NORMAL,UPDATE_FORCE
     */
    public synchronized void query(int mode, List<DnsHistory> history) {
        // forbide to query
        if (forbidden) {
            Logger2.info("httpdns", "HttpDns::query notry#forbide query");
            return;
        }

        // query and tryNormalUpdate are synchronized, so checking and setting querying happen as
        // one step. onResult clears the flag.
        if (querying) { //正在查询Dns中，直接返回
            return;
        }

        querying = true;
        DnsQuerier.query(mode, history, this);
    }

    /**
     * 尝试更新缓存：ssid为空或正在查询时跳过，缓存未过期时跳过
     *
     * @param mode
     */
    public synchronized void tryNormalUpdate(int mode) {

        String ssid = DeviceEnv.getInstance().getSsid();
        if (TextUtils.isEmpty(ssid)) {
            Logger2.debug("httpdns", "HttpDns::tryNormalUpdate notry#ssid empty");
            return;
        }
        if (querying) {
            return;
        }
        // 默认模式下，距上次更新不足10分钟则跳过
        if (mode == DEFAULT_MODE) {
            long startTime = System.currentTimeMillis();
            // Example: with the last attempt at t, a call at t + 300,000 ms is skipped, and one at
            // t + 600,001 ms proceeds. A lastUpdateTime in the future, for example after a clock
            // change, does not block.
            if (lastUpdateTime > 0 && lastUpdateTime < startTime && (startTime - lastUpdateTime) <= 600000) {
                return;
            }
            // The time is stamped before the freshness check, so a skip caused by a fresh cache
            // also restarts the ten-minute window. Other modes neither check nor stamp it.
            lastUpdateTime = startTime;
        }
        if (cache.isCacheFresh(ssid)) {
            Logger2.info("httpdns", "HttpDns::tryNormalUpdate notry ssid:" + ssid + "#cache available");
            return;
        }
        Logger2.info("httpdns", "HttpDns::tryNormalUpdate ssid:" + ssid + "#" + mode);
        query(DnsQuerier.UPDATE_NORMAL, null);
    }

    /**
     * Compares against the values of the host list, not its keys.
     */
    private static boolean isGslbDomain(String hostname) {
        for (int i = 0; i < GslbDomains.GSLB_DOMAINS.size(); i++) {
            if (hostname.equals(GslbDomains.GSLB_DOMAINS.valueAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creating the DnsCache starts its handler thread and registers it for network changes.
     */
    private HttpDnsManager() {
        context = AesKeyManager.getContext();
        cache = new DnsCache(context);
        context.getSharedPreferences("httpdns_sp", Context.MODE_PRIVATE);
    }


}
