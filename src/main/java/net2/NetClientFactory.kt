/*
 * Builds the app's shared Retrofit instance and per-caller OkHttp builders, choosing hosts and
 * interceptors from manifest metadata read through AppInfo.helper. getRetrofit chains
 * createClientBuilder, buildClient and buildRetrofit. Each of these stores its result in
 * NetClientHolder and reuses it on later calls, so the first call fixes the interceptors and the
 * base URL. Host resolution goes through ARouter providers selected by BUILD_TYPES and
 * FLAVOR_REGION. When a debug provider is present, it can adjust each builder and turn off the
 * security interceptor.
 */
package net2

import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.net.httpdns.TimingEventListener
import com.oplus.pay.net.interceptors.DebugNetworkInterceptor
import com.oplus.pay.net.interceptors.HostInterceptor
import com.oplus.pay.net.interceptors.SecurityRequestInterceptor
import com.oplus.pay.net.interceptors.StatisticUploaderSecurityRequestInterceptor
import com.oplus.pay.net.interceptors.StatisticsInterceptor
import com.oplus.pay.net.interceptors.TradeTraceInterceptor
import app.appinfo.AppInfo
import app.router.base.NetworkProviderBase
import com.alibaba.android.arouter.launcher.ARouter
import calladapter.LiveDataCallAdapterFactory
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object NetClientFactory {

    /**
     * Debug, launcher and monkey build types use the debug router, "test" uses the test router,
     * and any other build type falls to the region lookup; for example, BUILD_TYPES "release" with
     * region "India" resolves through the oversea provider.
     */
    private fun getBaseUrl(): String? {
        val region = AppInfo.helper.getMetaDataString(AppContext.getRequiredContext(), "FLAVOR_REGION")
        val buildType = AppInfo.helper.getMetaDataString(AppContext.getRequiredContext(), "BUILD_TYPES")
        return if (isDebugBuildType(buildType)) {
            getDebugHost(buildType)
        } else if ("test" == buildType) {
            getTestHost(buildType)
        }
        else{
            getRegionHost(region, buildType)
        }
    }


    private fun getRegionHost(region: String?, buildType: String): String? {
        // Only the exact region "China" selects the CN provider; every other value, null included,
        // goes to the oversea provider.
        return if ("China" == region) {
            (ARouter.getInstance()
                .build("/NetRouterCn/provider")
                .navigation() as NetworkProviderBase).resolveHost(buildType)
        } else {
            (ARouter.getInstance()
                .build("/NetRouterOversea/provider")
                .navigation() as NetworkProviderBase).resolveHost(buildType)
        }
    }

    private fun getTestHost(buildType: String): String? {
        PayLogUtil.logError("test model")
        return (ARouter.getInstance()
            .build("/NetRouterTest/provider")
            .navigation() as NetworkProviderBase).resolveHost(buildType)
    }

    private fun getDebugHost(buildType: String): String {
        PayLogUtil.logError("debug model")
        // The as? cast in getDebugRouter yields null when no debug provider is registered, so the
        // host falls back to an empty string.
        return getDebugRouter()?.resolveHost(buildType) ?: ""
    }

    /**
     * Returns null when the debug route does not resolve to a NetworkProviderBase, and callers
     * treat that as a non-debug environment.
     */
    private fun getDebugRouter(): NetworkProviderBase? {
      return  ARouter.getInstance()
          .build("/NetRouterDebug/provider")
          .navigation() as? NetworkProviderBase
    }

    private fun isDebugBuildType(buildType: String): Boolean {
        return buildType == "debug" || buildType == "launcher" || buildType == "monkey"
    }

    /**
     * Synchronized so concurrent first calls do not race on the NetClientHolder fields; once all
     * three are set, each call returns the same Retrofit instance.
     */
    @Synchronized
    fun getRetrofit(): Retrofit {
        return buildRetrofit(buildClient(createClientBuilder()))
    }

    /**
     * Unlike createClientBuilder, this returns a new, uncached builder on each call and leaves
     * build() to the caller. OkHttp runs application interceptors in the order they were added:
     * trace, statistics for private servers, the caller's list, security, then config.
     */
    fun createClient(
        publicBizKey: String, interceptors: List<Interceptor>?,
        isPrivateServer: Boolean
    ): OkHttpClient.Builder {
        val builder = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
        // Lets a debug provider adjust the builder before any interceptor is added.
        getDebugRouter()?.configureHttpClient(builder)

        builder.addInterceptor(TradeTraceInterceptor())

        if (isPrivateServer) {
            builder.addInterceptor(StatisticsInterceptor())
        }

        if (interceptors != null) {
            for (interceptor in interceptors) {
                builder.addInterceptor(interceptor)
            }
        }
        // Without a debug provider this defaults to true, so the security interceptor is added;
        // only a debug provider that reports disabled skips it.
        var checkSupport = getDebugRouter()?.isEnabled() ?: true
        PayLogUtil.logInfo("SecurityRequestInterceptor checkSupport:$checkSupport")
        if (checkSupport) {
            // Private servers get SecurityRequestInterceptor and other servers get the
            // statistic-uploader variant, both built from publicBizKey.
            if (isPrivateServer) {
                builder.addInterceptor(
                    SecurityRequestInterceptor(publicBizKey)
                )
            } else {
                builder.addInterceptor(
                    StatisticUploaderSecurityRequestInterceptor(publicBizKey)
                )
            }
        }
        val configInterceptor = ConfigHelper.getConfigInterceptor()
        if (configInterceptor != null) {
            builder.addInterceptor(configInterceptor)
        }
        return builder
    }

    /**
     * Builds the shared builder once and stores it in NetClientHolder; a later call returns that
     * same builder without adding interceptors again.
     */
    private fun createClientBuilder(): OkHttpClient.Builder{
        NetClientHolder.builder?.let {
            return it
        }
        NetClientHolder.builder = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .eventListenerFactory(TimingEventListener.eventListenerFactory)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
        getDebugRouter()?.configureHttpClient(NetClientHolder.builder!!)
        val buildType = AppInfo.helper.getMetaDataString(AppContext.getRequiredContext(), "BUILD_TYPES")
        if (!isDebugBuildType(buildType)) {
            //Host检查只针对线上包处理
            NetClientHolder.builder?.addInterceptor(HostInterceptor())
        }
            NetClientHolder.builder?.addInterceptor(TradeTraceInterceptor())
        NetClientHolder.builder?.addInterceptor(com.oplus.pay.net.interceptors.StatisticsInterceptor())

        // True whenever the debug provider resolves, independent of AppContext.isDebuggable.
        val isDebugTools =
            ARouter.getInstance()
                .build("/NetRouterDebug/provider")
                .navigation() as? NetworkProviderBase != null


        if (AppContext.isDebuggable() || isDebugTools
        ) {
            NetClientHolder.builder?.addInterceptor(DebugNetworkInterceptor())
        }



        // Uses the same default as createClient, but here the security interceptor gets a fixed
        // key string instead of a caller-supplied one.
        var checkSupport: Boolean = getDebugRouter()?.isEnabled() ?: true
        PayLogUtil.logInfo("SecurityRequestInterceptor checkSupport:$checkSupport")
        if (checkSupport) {
            NetClientHolder.builder?.addInterceptor(
                SecurityRequestInterceptor(
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCBCb4pIVIxkxH+ECOYjAfB6bYdpqryP/govT6LXekJpqFZvoidvMg86JkWUdnf46d03VFZnDbB+R2awVPegRkooKMfu/psxuyTUNUy/NwTtZv6SoZajByaO0euzmT2Z8fO6Fzxha5VJon8+QxgNRcFzfCFwZ/P/ZByhop7MM9f5QIDAQAB"
                )
            )
        }
        val configInterceptor: Interceptor? = ConfigHelper.getConfigInterceptor()
        if (configInterceptor != null) {
            NetClientHolder.builder?.addInterceptor(configInterceptor)
        }
        return NetClientHolder.builder!!
    }

    /**
     * Once a client is cached, the passed builder is ignored.
     */
    private fun buildClient(builder: OkHttpClient.Builder) :OkHttpClient{
        if (NetClientHolder.client != null) {
            return NetClientHolder.client!!
        }
        NetClientHolder.client = builder.build()
        return NetClientHolder.client!!
    }

    /**
     * getBaseUrl runs only while no Retrofit is cached; after that, the client argument is
     * ignored.
     */
    private fun buildRetrofit(client: OkHttpClient):Retrofit{
        if (NetClientHolder.retrofit != null) {
            return NetClientHolder.retrofit!!
        }
        val builder = Retrofit.Builder()
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(LiveDataCallAdapterFactory())
        builder.baseUrl(getBaseUrl())
        NetClientHolder.retrofit = builder.build()
        return NetClientHolder.retrofit!!
    }
}
