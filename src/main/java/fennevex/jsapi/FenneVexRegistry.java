/*
 * Builds a fixed set of web-layer handlers once, when the class is initialized, and exposes them
 * through static getters. The static block registers the vip JS APIs, adds two JsApi interceptors
 * to the shared InterceptorManager, and places one handler into each of four private registries.
 * Each getter returns its registry typed as the webview interface that registry implements, so
 * callers reach the registered handlers through that interface.
 */
package fennevex.jsapi;

import com.heytap.webpro.interceptor.DefaultJsApiInterceptor;
import com.heytap.webpro.interceptor.OpenJsApiInterceptor;

import feature.FeatureFlags;
import webinterceptor.InterceptorManager;
import webview.ConsoleMessageListener;
import webview.DeepLinkInterceptor;
import webview.DefaultErrorHandler;
import webview.ExecutorHandler;
import webview.RouterHandler;
import webview.RouterLauncher;
import webview.UrlInterceptor;
import webview.WebErrorHandler;

public class FenneVexRegistry {

    private static final SafeCenterRepository2 executorRegistry = new SafeCenterRepository2();

    private static final CheckSafeTask serviceRegistry = new CheckSafeTask();

    private static final Fido2Log chainRegistry = new Fido2Log();

    private static final CoinItem providerRegistry = new CoinItem();

    static {
        // Runs on first class initialization, so calling any getter guarantees these registrations
        // are done. The registry fields are already set here because they are declared above this
        // block.
        VipJsApiRegistry.registerJsApis();

        // 注册JsApiInterceptor
        InterceptorManager.getInstance().addInterceptor(new OpenJsApiInterceptor());
        InterceptorManager.getInstance().addInterceptor(new DefaultJsApiInterceptor());


        chainRegistry.register(new DeepLinkInterceptor());

        executorRegistry.register(new ExecutorHandler());

        serviceRegistry.register(new DefaultErrorHandler());

        providerRegistry.register(new RouterLauncher());
    }

    public static ConsoleMessageListener getExecutorRegistry() {
        return executorRegistry;
    }

    public static WebErrorHandler getServiceRegistry() {
        return serviceRegistry;
    }

    public static RouterHandler getProviderRegistry() {
        return providerRegistry;
    }

    public static UrlInterceptor getChainRegistry() {
        return chainRegistry;
    }

    public static boolean isFeatureEnabled() {
        return FeatureFlags.isEnabled();
    }
}
