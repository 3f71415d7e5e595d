/*
 * Resolves hostnames for OkHttp by trying sources in turn and returning the first non-null result.
 * Address literals are parsed directly; otherwise it tries the httpdns manager, then DnsCache,
 * then public DNS servers queried through a minidns source, and finally the system resolver.
 * Public answers are written into DnsCache together with the server that gave them, and
 * lookupCache reads them back, so the cache step is fed by the public step. Public servers are
 * queried only when AesKeyManager is ready, DnsCache has not disabled public lookups for the host,
 * and AppContextUtil allows it. If every source fails, lookup throws UnknownHostException.
 */
package dns;

import app.httpdns.HttpDnsManager;

import com.jalrovik.dns.dns.server.DnsServer;
import com.jalrovik.httpdns.httpdns.entity.IpInfoLocal;
import com.nearme.common.util.AppContextUtil;
import com.nearme.common.util.NetworkUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

import org.minidns.dnsmessage.DnsMessage;
import org.minidns.dnsmessage.Question;
import org.minidns.record.A;
import org.minidns.record.Record;

import dnsmodel.CachedDnsEntry;
import dnsserver.PublicDnsServers;
import dnsutil.DnsCache;
import dnsutil.IpUtil;
import support.AesKeyManager;
import support.Logger2;

/**
 * 将 httpdns、localdns 封装到接口内部
 *
 */
public class DnsResolver implements Dns {
    private static final String TAG = "DNS";

    /**
     * Each override only calls the parent method, so queries behave exactly as they do in the
     * parent source.
     */
    private class PublicDnsSource extends org.minidns.source.a_2 {

        @Override
        protected DnsMessage e(DnsMessage message, InetAddress address,
                               int port) throws IOException {
            return super.e(message, address, port);
        }

        @Override
        protected DnsMessage f(DnsMessage message, InetAddress address,
                               int port) throws IOException {
            return super.f(message, address, port);
        }

        @Override
        public org.minidns.dnsqueryresult.a_2 d(DnsMessage q, InetAddress address,
                                            int port) throws IOException {
            return super.d(q, address, port);
        }
    }

    /**
     * 本地缓存查询IP
     *
     * @param hostname    hostName
     * @return 对应的IP 地址列表
     */
    private ArrayList<InetAddress> lookupCache(String hostname) {
        // Returns null only when no valid entry exists. A valid entry yields a list with one
        // address for each stored entry that converts without error.
        ArrayList<InetAddress> cloneResult = new ArrayList<>();
        // 公共dns缓存地址
        CachedDnsEntry localDns = DnsCache.get(hostname);
        if (localDns != null && localDns.isValid()) {
            // 在对应的dns缓存中获取IP地址信息
            for (CachedDnsEntry.Address info : localDns.getAddresses()) {
                try {
                    InetAddress inetAddress = InetAddress.getByAddress(info.getHost(), info.getBytes());
                    cloneResult.add(inetAddress);
                    Logger2.debug(
                            TAG, "cache lookup host=" + hostname + " ip=" + inetAddress
                                    .getHostAddress());
                } catch (Exception e) {
                    Logger2.error(TAG, "cache lookup host error=" + e.getMessage());
                }
            }
            return cloneResult;
        }
        return null;
    }

    /**
     * 调用本机的解析方式，通过DNS去查询IP address
     * @param hostname  hostname
     * @return 对应的IP 地址列表
     */
    private ArrayList<InetAddress> lookupSystem(String hostname) {
        // The do-while(false) acts as a breakable block: an empty result or any exception breaks
        // out to return null, and success returns the filled list.
        ArrayList<InetAddress> result = new ArrayList<>();
        // 本地DNS
        long t1 = System.currentTimeMillis();
        do {
            try {
                InetAddress[] items = InetAddress.getAllByName(hostname);
                if (items != null && items.length > 0) {
                    result.addAll(Arrays.asList(items));
                } else {
                    break;
                }
            } catch (Exception e) {
                break;
            }
            return result;
        } while (false);
        return null;
    }

    /**
     * 通过公共的DNS 服务器地址去解析
     *
     * @param hostname  hostname
     * @return 对应的IP 地址列表
     */
    private ArrayList<InetAddress> lookupPublic(String hostname, boolean isIpV6) {
        // Only A queries are sent, so an IPv6 request returns null straight away.
        if (isIpV6) {
            return null;
        }
        ArrayList<InetAddress> publicResult = new ArrayList<>();
        PublicDnsSource source = new PublicDnsSource();
        // Servers are tried in the order getServers returns them, and the first one that yields at
        // least one A record wins.
        for (DnsServer server : PublicDnsServers.getServers()) {
            // A fresh message is built for each server, and each one gets a new random number from
            // SecureRandom.
            DnsMessage.Builder builder = DnsMessage.builder()
                    .r(new Question(hostname, Record.TYPE.A))
                    .t((new SecureRandom().nextInt()))
                    .w(true)
                    .setOpcode(DnsMessage.OPCODE.QUERY)
                    .setResponseCode(DnsMessage.RESPONSE_CODE.NO_ERROR)
                    .v(false);
            long t = System.currentTimeMillis();
            try {
                org.minidns.dnsqueryresult.a_2 response =
                        source.d(builder.build(), InetAddress.getByName(server.getAddress()), server.getPort());
                // When this check fails, the loop moves on to the next server without caching
                // anything.
                if (response.a != null && response.a.l.size() > 0) {
                    List<CachedDnsEntry.Address> ips = new ArrayList<>();
                    for (Record r : response.a.l) {
                        // Records other than A are skipped, so an answer holding only other types
                        // falls through to the next server.
                        if (r.a().a() == Record.TYPE.A && r.a() instanceof A) {
                            byte[] address = ((A) r.a()).f();
                            publicResult.add(InetAddress.getByAddress(hostname, address));
                            ips.add(new CachedDnsEntry.Address(hostname, address));
                            Logger2.debug(TAG, "public lookup ," +
                                    "dns=" + server.getDesc() + " host=" + hostname
                                    + " ip=" + r.a().toString()
                                    + " ts=" + (System.currentTimeMillis() - t));
                        }
                    }
                    // The raw address bytes and the answering server are cached, so lookupCache
                    // can later rebuild the InetAddress objects without a network query.
                    if (!publicResult.isEmpty()) {
                        DnsCache.put(hostname, new CachedDnsEntry(hostname, ips, server));
                        return publicResult;
                    }
                }
            } catch (IOException e) {
                // Only IOException is caught, so one server's failure is logged and the next
                // server is tried.
                Logger2.error(TAG, "public lookup host=" + hostname + " err:"
                        + e.getMessage() + " ts=" + (System.currentTimeMillis() - t));
            }
        }
        return null;
    }

    /**
     * Always returns null, so lookup always continues on to lookupSystem.
     */
    private ArrayList<InetAddress> lookupDefault(String hostname) {
        return null;
    }

    /**
     * 具体的DNS 获取的方式在此处按照具体的策略去获取
     * @param host hostname
     */
    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        // Start time, used only to log the cost of whichever source succeeds.
        long t1 = System.currentTimeMillis();
        // 判断用户输入的是IP地址就不进行DNS 解析
        if (IpUtil.isIp(host)) {
            Logger2.debug(TAG, "lookup hostname = ip " +
                    " direct return ");
            // getByName on an address literal just parses it, so the result holds that single
            // address.
            return Arrays.asList(InetAddress.getByName(host));
        }

        /**
         * 查询顺序为： HttpDns ----> 缓存 ----> 公共DNS ---->  本地DNS
         */
        // 判断用户是否进行了httpDns解析，如果进行返回httpDns IP 列表
        try {
            // Any exception thrown in this block is logged and swallowed, so an httpdns failure
            // never stops the fallback chain.
            List<IpInfoLocal> httpDnsIp  =
                    HttpDnsManager.getInstance().lookup(host);
            if (httpDnsIp != null && httpDnsIp.size() > 0) {
                ArrayList<InetAddress> httpDnsResult = new ArrayList<>();
                for (IpInfoLocal ipInfo : httpDnsIp) {
                    // Entries whose ip string is not an address literal are dropped. If none
                    // remain, the code falls through to the cache.
                    if (IpUtil.isIp(ipInfo.ip)) {
                        // getByAddress keeps the requested host name attached to each address.
                        httpDnsResult.add(InetAddress.getByAddress(host, IpUtil.toBytes(ipInfo.ip)));
                    }
                }
                if (httpDnsResult.size() != 0) {
                    Logger2.debug(TAG, "lookup from httpdns[" + host + "]: suc cost:" + (System
                            .currentTimeMillis() - t1) + " [" + httpDnsResult + "]");
                    return httpDnsResult;
                }
            }
        } catch (Exception ex) {
            Logger2.debug(TAG, "lookup from httpdns[" + host + "]: fail:" + ex.getLocalizedMessage());
            ex.printStackTrace();
        }
        // 查询公共DNS 的缓存
        ArrayList<InetAddress> result = lookupCache(host);
        // A non-null result is returned even when it is empty, which happens if a valid cache
        // entry had no convertible addresses.
        if (result != null) {
            Logger2.debug(TAG, "lookup from cache dns[" + host + "]: suc cost:" +
                    (System.currentTimeMillis() - t1) + "[" + result + "]");
            return result;
        }
        Logger2.debug(TAG, "lookup from cache dns[" + host + "]: fail");

        // 判断是否可以走公共DNS
        boolean canPublicResolve = AesKeyManager.isReady()
                && !DnsCache.isPublicDisabled(host)
                && AppContextUtil.isAllowed();

        // 只有允许使用公共DNS才走独立服务器的解析不然直接走本地DNS解析
        if (!canPublicResolve) {
            Logger2.debug(TAG, "lookup from public dns[" + host + "]: ignore");
        } else {
            // On this branch canPublicResolve is true, so the flag passed is false and the IPv6
            // early return in lookupPublic is not taken.
            result = lookupPublic(host, !canPublicResolve);
            if (result != null) {
                Logger2.debug(TAG, "lookup from public dns[" + host + "]: suc cost:" +
                        (System.currentTimeMillis() - t1) + "[" + result + "]");
                return result;
            }
            Logger2.debug(TAG, "lookup from public dns[" + host + "]: fail");
            // The host is marked failed only while the network is connected, so a failure while
            // offline leaves it unmarked.
            if (NetworkUtil.isConnected(AppContextUtil.getAppContext())) {
                DnsCache.markFailed(host);
            }
        }
        if ((result = lookupDefault(host)) != null) {
            return result;
        }
        // The system resolver is the last source; when it returns null, lookup falls through to
        // throw.
        if ((result = lookupSystem(host)) != null) {
            Logger2.debug(TAG, "lookup from local dns[" + host + "]: suc cost:" +
                    (System.currentTimeMillis() - t1) + "[" + result + "]");
            return result;
        }
        Logger2.debug(TAG, "lookup from local dns[" + host + "]: fail");

        // 如果都解析失败了，只能抛出异常
        throw new UnknownHostException("Public & Local all parse fail:" + host);
    }
}
