/*
 * Turns a ClientConfig into an OkHttpClient, and builds that ClientConfig by merging a caller's
 * interceptor list with the global OkHttpClientConfig held by NetConfigProvider. The global config
 * is read once, when ClientConfig.of runs. Its positive timeouts and its non-null factories,
 * verifier, listeners and interceptors override the 30-second defaults and the empty fields.
 * newClient then copies only the fields that are set onto a fresh builder, leaving OkHttp's own
 * defaults for the rest.
 */
package app.net;

import com.platform.account.net.NetConfigProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import netconfig.OkHttpClientConfig;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class NetClientFactory {

    public static OkHttpClient newClient(ClientConfig config){
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // A null config gives a client with OkHttp's built-in defaults, not the 30-second values
        // below.
        if(config == null){
            return builder.build();
        }
        // Timeouts are in seconds. For example, a configured read timeout of 0 is ignored by the
        // constructor, so 30 seconds is used here.
        builder.connectTimeout(config.connectTimeout, TimeUnit.SECONDS);
        builder.readTimeout(config.readTimeout, TimeUnit.SECONDS);
        builder.writeTimeout(config.writeTimeout, TimeUnit.SECONDS);
        if(config.socketFactory != null){
            builder.socketFactory(config.socketFactory);
        }
        // OkHttp takes the SSL socket factory and trust manager as a pair, so neither is applied
        // unless both are set. Either one alone leaves the default TLS setup in place.
        if(config.sslSocketFactory != null && config.trustManager != null){
            builder.sslSocketFactory(config.sslSocketFactory, config.trustManager);
        }
        if(config.hostnameVerifier != null) {
            builder.hostnameVerifier(config.hostnameVerifier);
        }
        if(config.eventListener != null){
            builder.eventListener(config.eventListener);
        }
        // In OkHttp's builder, eventListener and eventListenerFactory set the same factory. When
        // both are present, this later call wins.
        if(config.eventListenerFactory != null){
            builder.eventListenerFactory(config.eventListenerFactory);
        }
        // Each interceptor is added as an application interceptor in list order, so earlier
        // entries see each request first.
        if(config.interceptors != null){
            for(Interceptor interceptor: config.interceptors){
                builder.addInterceptor(interceptor);
            }
        }
        return builder.build();
    }

    /**
     * Defaults are 30-second timeouts, an empty interceptor list and null for every other field;
     * null means the OkHttp default is kept.
     */
    public static class ClientConfig {
        private int connectTimeout = 30;
        private int readTimeout = 30;
        private int writeTimeout = 30;
        private SocketFactory socketFactory;
        private SSLSocketFactory sslSocketFactory;
        private X509TrustManager trustManager;
        private HostnameVerifier hostnameVerifier;
        private List<Interceptor> interceptors = new ArrayList<>();
        private EventListener eventListener;
        private EventListener.Factory eventListenerFactory;

        private ClientConfig(List<Interceptor> interceptors) {
            // The caller's list is copied, so later changes to that list do not affect this
            // config.
            if(interceptors != null){
                this.interceptors.addAll(interceptors);
            }
            OkHttpClientConfig okHttpConfig = null;
            if(NetConfigProvider.getConfig() !=null){
                okHttpConfig = NetConfigProvider.getConfig().getOkHttpClientConfig();
            }
            // With no global OkHttp config, the caller's interceptors and the defaults are kept
            // unchanged.
            if(okHttpConfig == null) {
                return;
            }
            // Only positive values replace the defaults, so a zero or negative setting keeps 30
            // seconds.
            if(okHttpConfig.getConnectTimeout() > 0){
                connectTimeout = okHttpConfig.getConnectTimeout();
            }
            if(okHttpConfig.getReadTimeout() > 0) {
                readTimeout = okHttpConfig.getReadTimeout();
            }
            if(okHttpConfig.getWriteTimeout() > 0) {
                writeTimeout = okHttpConfig.getWriteTimeout();
            }
            if(okHttpConfig.getSocketFactory() != null) {
                socketFactory = okHttpConfig.getSocketFactory();
            }
            if(okHttpConfig.getSSLSocketFactory() != null) {
                sslSocketFactory = okHttpConfig.getSSLSocketFactory();
            }
            if(okHttpConfig.getTrustManager() != null) {
                trustManager = okHttpConfig.getTrustManager();
            }
            if(okHttpConfig.getHostnameVerifier() != null) {
                hostnameVerifier = okHttpConfig.getHostnameVerifier();
            }
            if(okHttpConfig.getEventListener() != null) {
                eventListener = okHttpConfig.getEventListener();
            }
            if(okHttpConfig.getEventListenerFactory() != null) {
                eventListenerFactory = okHttpConfig.getEventListenerFactory();
            }
            if(okHttpConfig.getInterceptors() != null) {
                // Configured interceptors are inserted at the front. Given [header, common, error,
                // logging] and a config list [a, b], the result is [a, b, header, common, error,
                // logging], so the configured ones run first.
                this.interceptors.addAll(0, okHttpConfig.getInterceptors());
            }
         }

        /**
         * create ClientConfig by interceptor list
         */
        public static ClientConfig of(List<Interceptor> interceptors){
            return new ClientConfig(interceptors);
        }
    }
}
