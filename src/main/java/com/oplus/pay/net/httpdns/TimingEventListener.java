/*
 * Times each OkHttp call and gathers its lifecycle events into one text line per call. The shared
 * factory gives every call its own listener with a sequence id, the request URL and a start time.
 * Each overridden callback forwards to the base class, then appends the seconds elapsed since that
 * start and the event name. callStart also snapshots the received and sent kilobyte counters from
 * TrafficMonitor. On callEnd or callFailed the line is logged, and for URLs matching the pay paths
 * a trace event with throughput rates is uploaded as well.
 */
package com.oplus.pay.net.httpdns;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.oplus.pay.basic.PayLogUtil;
import com.platform.usercenter.trace.rumtime.AutoTrace;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import app.pay.router.TrackingEvents;
import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import app.network2.NetworkInfoHelper;
import app.network2.TrafficMonitor;
import up.TradeTraceIdHelper;

public class TimingEventListener extends EventListener {

    /**
     * Creates one listener per Call. The counter lives in this single static factory, so ids rise
     * across every call made through it, starting at 1.
     */
    public static final Factory eventListenerFactory = new Factory() {

        final AtomicLong idCounter = new AtomicLong(1);


        @Override
        public EventListener create(Call call) {

            // getAndIncrement returns the old value, so the first call gets 1 and the next gets 2.
            // Being atomic, two concurrent calls never share an id.
            long callId = idCounter.getAndIncrement();

            // The start time is taken here, when the listener is created, so every elapsed value
            // is measured from creation rather than from the callStart event.
            return new TimingEventListener(callId, call.request().url(), System.nanoTime());

        }

    };


    /**
     * These are substrings matched against the full request URL by isPayApi. Only calls whose URL
     * contains one of them get the throughput upload.
     */
    private String[] payApiPaths = {
            "api/app/pay-flow/v2/get-config",
            "api/app/pay-flow/v2/authentication",
            "api/app/pay-flow/v2/calculate-trade-amount-pro",
            "api/app/pay-flow/v2/pay",
            "api/pay-flow/v290/pay",
            "api/app/pay-flow/v2/init-channel-route",
            "api/app/free-pwd/v2/init-channel-route",
            "api/app/pay-flow/v2/periodic/sign",
            "api/autorenew/v290/sign-and-pay",
            "api/app/free-pwd/v2/sign",
            "api/app/pay-flow/v2/query-trade-result",
            "api/quickpay/v1/status",
            "api/user-account/v1/realname-status",
            "api/fingerprint/v1/auth-start",
            "api/fingerprint/v1/auth-finish",
            "api/password/v1/auth-start",
            "api/password/v1/auth-finish",
    };


    // 请求URL
    private String url = "";

    // 开始请求是Rx数值
    private Long startRxBytes;

    // 开始请求是Tx数值
    private Long startTxBytes = startRxBytes = 0L;

    // 开始时间
    private final long startNanos;

    // 打印log
    private StringBuilder eventLog;


    public TimingEventListener(long callId, HttpUrl httpUrl, long startNanos) {
        this.startNanos = startNanos;
        this.url = httpUrl.toString();
        this.eventLog = new StringBuilder(httpUrl.toString()).append(" ").append(callId).append(":");
    }

    /**
     * 获取用户ID
     *
     * @return 用户ID
     */
    private String getUserId() {

        String tradeTraceId = TradeTraceIdHelper.getTradeTraceId();
        // A null or empty trace id is reported as the empty string, so the upload never receives
        // null.
        if (!TextUtils.isEmpty(tradeTraceId)) {
            return tradeTraceId;
        } else {
            return "";
        }
    }

    /**
     * 获取当前时间戳
     *
     * @return 当前时间戳
     */
    private String getCurrentTimestamp() {

        // A new formatter is built on every call instead of sharing a SimpleDateFormat, which is
        // not thread-safe. It uses the default time zone with millisecond precision.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss.SSS");
        return formatter.format(System.currentTimeMillis());
    }

    /**
     * 是否支付类型的API
     *
     * @return 是否支付类型的API
     */
    private boolean isPayApi() {
        // This is a plain substring test, so a path also matches when more path segments or a
        // query string follow it.
        for (String path : payApiPaths) {
            if (this.url.contains(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 记录请求事件
     *
     * @param name 事件名称
     */
    private void recordEvent(String name) {

        // This is the time since the listener was created, not since the previous event.
        long elapsedNanos = System.nanoTime() - startNanos;

        // Seconds are written with three decimals, so 1,234,567,890 ns becomes "1.235-dnsEnd;".
        // Locale.CHINA keeps the decimal separator a dot.
        eventLog.append(String.format(Locale.CHINA, "%.3f-%s", elapsedNanos / 1e9, name)).append(";");

        // Only the two terminal events finish the record. A call that ends in callFailed is still
        // logged and, for pay URLs, uploaded.
        if ((name.equalsIgnoreCase("callEnd") || name.equalsIgnoreCase("callFailed"))) {

            if (this.isPayApi()) {
                TrafficMonitor trafficMonitor = TrafficMonitor.INSTANCE;
                // These are deltas against the snapshot taken in callStart. If callStart was never
                // seen, the initial 0 values make them the raw counter readings.
                long rxKB = trafficMonitor.getRxKilobytes() - startRxBytes;
                long txKB = trafficMonitor.getTxKilobytes() - startTxBytes;

                // Each rate is kilobytes divided by the whole elapsed seconds. For example, 300 KB
                // received over 1.5 s gives "200.0".
                AutoTrace.Companion.get()
                        .upload(TrackingEvents.buildTlsMonitorEvent(url, eventLog.toString(),
                                NetworkInfoHelper.INSTANCE.getNetworkType(),
                                Double.toString((double) rxKB / (elapsedNanos / 1e9)),
                                Double.toString((double) txKB / (elapsedNanos / 1e9)),
                                getCurrentTimestamp(),
                                getUserId()));
            }

            // Logged for every call, whether or not the URL is a pay API.
            PayLogUtil.logInfoWithTag("HttpEventListener", eventLog.toString());

        }

    }

    @Override
    public void secureConnectEnd(Call call, @org.jetbrains.annotations.Nullable Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        // OkHttp fires the secure-connect events only when it establishes a TLS connection, so
        // plain HTTP calls and calls on reused connections lack them.
        recordEvent("secureConnectEnd");
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        recordEvent("secureConnectStart");
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        // Ending the call triggers the final log and the possible upload inside recordEvent.
        recordEvent("callEnd");
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        // A failed call finishes the record the same way callEnd does.
        recordEvent("callFailed");
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        // The baselines are snapshotted before recordEvent runs. callEnd or callFailed later
        // subtract these values to get the traffic for this call.
        TrafficMonitor trafficMonitor = TrafficMonitor.INSTANCE;
        startRxBytes = trafficMonitor.getRxKilobytes();
        startTxBytes = trafficMonitor.getTxKilobytes();
        recordEvent("callStart");
    }

    @Override
    public void connectEnd(Call call,
                           @org.jetbrains.annotations.Nullable InetSocketAddress inetSocketAddress,
                           @org.jetbrains.annotations.Nullable Proxy proxy,
                           @org.jetbrains.annotations.Nullable Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        recordEvent("connectEnd");
    }

    @Override
    public void connectFailed(Call call,
                              @org.jetbrains.annotations.Nullable InetSocketAddress inetSocketAddress,
                              @org.jetbrains.annotations.Nullable Proxy proxy,
                              @org.jetbrains.annotations.Nullable Protocol protocol,
                              IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        // OkHttp may retry another route after a failed connect, so one log line can hold several
        // connectStart and connectFailed pairs.
        recordEvent("connectFailed");
    }

    @Override
    public void connectStart(Call call,
                             InetSocketAddress inetSocketAddress,
                             Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        recordEvent("connectStart");
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
        // This event also fires for pooled connections. In that case the line has no dns or
        // connect entries before it.
        recordEvent("connectionAcquired");
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
        recordEvent("connectionReleased");
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        recordEvent("dnsEnd");
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        // DNS events appear only when a new connection needs a lookup.
        recordEvent("dnsStart");
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        // The byte count is ignored; only the timing of the event is kept.
        recordEvent("requestBodyEnd");
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        recordEvent("requestBodyStart");
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        recordEvent("requestHeadersEnd");
    }

    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        recordEvent("requestHeadersStart");
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        // As with the request body, the byte count is not recorded.
        recordEvent("responseBodyEnd");
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        recordEvent("responseBodyStart");
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        recordEvent("responseHeadersEnd");
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        // Like the other non-terminal callbacks, this only appends a timestamped entry to the
        // line.
        recordEvent("responseHeadersStart");
    }

}
