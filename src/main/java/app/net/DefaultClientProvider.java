/*
 * Assembles the OkHttp client used for network calls. It builds a header interceptor from the
 * configured header manager, a common interceptor, an error interceptor and a logging interceptor
 * whose detail depends on the app environment. It then passes that ordered list to
 * NetClientFactory. Nothing is cached, so every call to getClient or createDefaultClient builds a
 * fresh client and reads the global NetConfigProvider state again.
 */
package app.net;

import com.platform.account.net.NetConfigProvider;
import com.platform.account.net.app.AppEnv;
import com.platform.account.net.netrequest.interceptor.CloudLoggingInterceptor;

import header.DefaultBizHeaderManager;

import interceptor.CommonInterceptor;
import interceptor.ErrorInterceptor;
import interceptor.HeaderInterceptor;

import java.util.ArrayList;
import java.util.List;

import netconfig.BizHeaderManager;

import netlog.NetLogger;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class DefaultClientProvider {

    private static HeaderInterceptor createHeaderInterceptor() {
        BizHeaderManager bizHeaderManager = null;
        // With no config, or a config that returns no manager, this falls back to
        // DefaultBizHeaderManager, so the interceptor is never given a null manager.
        if (NetConfigProvider.getConfig() != null) {
            bizHeaderManager =
                NetConfigProvider.getConfig().getBizHeaderManager();
        }
        if (bizHeaderManager == null) {
            bizHeaderManager = new DefaultBizHeaderManager();
        }
        return new HeaderInterceptor(NetConfigProvider.getContext(), bizHeaderManager);
    }

    private static CloudLoggingInterceptor createLoggingInterceptor(){
        CloudLoggingInterceptor loggingInterceptor = new CloudLoggingInterceptor(s -> {
            logMessage(s);
        });
        // BODY logging applies only when a config exists and its environment is not RELEASE. With
        // no config, or in RELEASE, the level is BASIC.
        if(NetConfigProvider.getConfig() != null && NetConfigProvider.getConfig().getAppEnv() != AppEnv.RELEASE) {
            loggingInterceptor.setLevel(CloudLoggingInterceptor.Level.BODY);
        } else {
            loggingInterceptor.setLevel(CloudLoggingInterceptor.Level.BASIC);
        }
        return loggingInterceptor;
    }

    /**
     * create default client
     */
    public static OkHttpClient createDefaultClient() {
        List<Interceptor> interceptors = new ArrayList<>();

        HeaderInterceptor headerInterceptor = createHeaderInterceptor();
        CommonInterceptor commonInterceptor = new CommonInterceptor();
        ErrorInterceptor errorInterceptor = new ErrorInterceptor();
        CloudLoggingInterceptor loggingInterceptor = createLoggingInterceptor();

        // OkHttp runs these interceptors in list order, so headers are set before the others see
        // the request. The logger, added last among these four, sees the request as the earlier
        // ones left it.
        interceptors.add(headerInterceptor);//第一个顺序
        interceptors.add(commonInterceptor);
        interceptors.add(errorInterceptor);
        interceptors.add(loggingInterceptor);//最后一个顺序

        return NetClientFactory.newClient(NetClientFactory.ClientConfig.of(interceptors));
    }

    /**
     * get OkHttpClient
     */
    public static OkHttpClient getClient(){
        return createDefaultClient();
    }

    private static void logMessage(String message){
        NetLogger.d("Net", message);
    }
}
