/*
 * Runs one GSLB query at a time. query starts a transaction only when none is running. The
 * transaction posts an encrypted request, built from device and network details, to each
 * configured GSLB host in turn until one returns a non-null result, and the outcome reaches the
 * caller's callback. The static running flag is set when a query starts and cleared by the
 * listener after success or failure. domainIndex is shared by all transactions and reset whenever
 * one is constructed.
 */
package app.httpdns;

import com.nearme.network.internal.NetworkResponse;
import com.nearme.transaction.BaseNetTransaction;
import com.nearme.transaction.BaseTransaction;
import com.nearme.transaction.TransactionListener;
import com.nearme.transaction.TransactionManager;

import java.util.List;

import app.network.DefaultHttpEngine;
import common.AesKeyManager;
import common.Logger2;
import env.DeviceEnv;
import model.DnsHistory;
import model.DnsResult;
import model.GslbBody;
import network.crypto.EncryptedBody;
import network.crypto.ProtoStuffRequest;
import strategy.CacheControl;

public class DnsQuerier {

    /**
     * This field is never assigned, so its value is 0.
     */
    public static int UPDATE_NORMAL;   //正常更新
    public static int UPDATE_FORCE  = 2;   //强制更新

    interface QueryCallback {
        void onResult(DnsResult result);
    }

    /**
     * Class-level synchronization keeps the running check and the start of a query together. A
     * call made while a query is running is dropped, and its callback is never invoked.
     */
    public static synchronized void query(int updateType, List<DnsHistory> history, QueryCallback callback) {
        if (!DnsQueryTransaction.isQuerying()) {
            DnsQueryTransaction.startQuery(updateType, history, callback);
        }
    }

    private static class DnsQueryTransaction extends BaseNetTransaction<DnsResult> {

        private static volatile boolean running = false;
        QueryCallback callback;
        private static int domainIndex = 0;
        GslbRequest request;
        /**
         * On failure the callback receives null, the same as when no host answered. In both paths
         * the running flag is cleared after the callback returns.
         */
        TransactionListener<DnsResult> listener = new TransactionListener<DnsResult>() {
            @Override
            public void onTransactionSucess(int tranId, int statusCode, Object headers, DnsResult response) {
                if (callback != null) {
                    callback.onResult(response);
                }
                running = false;
            }

            @Override
            public void onTransactionFailed(int tranId, int statusCode, Object headers, Object response) {
                if (callback != null) {
                    String message = (String) response;
                    callback.onResult(null);
                }
                running = false;
            }
        };

        /**
         * Computed once when the class is initialized, while domainIndex is still 0, so it names
         * the entry under key 0, or is null when that key is absent.
         */
        private static final String firstDomain = GslbDomains.GSLB_DOMAINS.get(domainIndex >= GslbDomains.GSLB_DOMAINS.size() ? 0 : domainIndex);

        private DnsQueryTransaction(int updateType, List<DnsHistory> history, QueryCallback callback) {
            super(0, BaseTransaction.Priority.HIGH);
            this.callback = callback;
            setListener(listener);
            domainIndex = 0;
            int netType = DeviceEnv.getInstance().getNetworkType();
            String operator = DeviceEnv.getInstance().getOperatorName();
            // onTask replaces this URL before each attempt. The operator name fills the ssid field
            // of the request body.
            request = new GslbRequest(buildGslbUrl(firstDomain), AesKeyManager.getDeviceId(),
                    AesKeyManager.getDeviceToken(), updateType, netType, operator, history);
        }


        private String buildGslbUrl(String host) {
            return "https://" + host + "/gslb/d/v2";
        }

        private static boolean isQuerying() {
            return running;
        }

        public static void startQuery(int updateType, List<DnsHistory> history, QueryCallback callback) {
            Logger2.debug("httpdns", "HttpDnsQuerier::query");
            running = true;
            if (history != null) {
                for (DnsHistory dnsHistory : history) {
                    Logger2.debug("httpdns", "HttpDnsQuerier::query history: " + dnsHistory);
                }
            }
            DnsQueryTransaction transaction = new DnsQueryTransaction(updateType, history, callback);
            TransactionManager.getInstance().startTransaction(transaction, TransactionManager.schedulers().io());
        }

        // 按顺序逐个请求GSLB域名，返回结果非空即成功，否则继续请求下一个域名
        @Override
        protected DnsResult onTask() {
            DnsResult result = null;
            boolean success = false;
            // Keys 0 to size-1 are tried in order. The index is advanced before the request, so an
            // exception still moves on to the next host. Example with three hosts: if host 0
            // throws and host 1 returns null, host 2 is tried, and only a non-null result from it
            // counts as success.
            while (domainIndex < GslbDomains.GSLB_DOMAINS.size()) {
                String url = buildGslbUrl(GslbDomains.GSLB_DOMAINS.get(domainIndex));
                request.setUrl(url);
                try {
                    ++domainIndex;
                    result = getNetRequestEngine().executeNetwork(request);
                    if (result != null) {
                        success = true;
                        break;
                    }
                } catch (Exception e) {
                    Logger2.debug("httpdns", "gslb url:" + url + " HttpDnsTransaction, Fail, exception: " + e);
                    e.printStackTrace();
                }
            }

            // The result reaches the listener through notifySuccess or notifyFailed; the value
            // returned by onTask itself is null.
            if (success) {
                notifySuccess(result, 0);
            } else {
                notifyFailed(0, "");
            }
            return null;
        }

        @Override
        public DefaultHttpEngine getNetRequestEngine() {
            return HttpDnsManager.getInstance().getNetEngine();
        }

        /**
         * Built with a network-only cache strategy, method code 1 and an encrypted body, and its
         * response is parsed into a DnsResult.
         */
        private static class GslbRequest extends ProtoStuffRequest<DnsResult> {
            public GslbRequest(String url, String deviceId, String deviceToken,
                               int updateType, int netType, String ssid, List<DnsHistory> history) {
                super(url);
                setCacheStragegy(CacheControl.NETWORK_ONLY);
                setMethod(1);
                GslbBody body = new GslbBody();
                body.setDeviceId(deviceId);
                body.setDeviceToken(deviceToken);
                body.setUpdateType(updateType);
                body.setNetType(netType);
                body.setSsid(ssid);
                body.setHistory(history);
                setRequestBody(new EncryptedBody(body));
                setResponseClass(DnsResult.class);
            }

            @Override
            public DnsResult parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }
        }
    }
}
