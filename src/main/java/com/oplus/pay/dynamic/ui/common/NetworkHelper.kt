/*
 * Sends JSON requests on behalf of script callers and hands each outcome to a Lua function,
 * alongside small helpers for hashing, nonces, timestamps and fixed key strings. luaRequest gets a
 * base URL from resolveBaseUrl, which picks a debug, overseas or China router provider from the
 * build type and region config. It then appends apiUrl and enqueues the call on one OkHttpClient
 * that the companion creates lazily and shares. LuaResponseCallback turns the reply's JSON
 * success, data or error fields into arguments and calls the Lua function from BackgroundExecutor.
 * Most methods first offer their call to a Robust PatchProxy and return the patch's result when a
 * patch handles it.
 */
package com.oplus.pay.dynamic.ui.common

import app.appinfo.AppInfo
import dynamic.bridge.DeepLinkOpener
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.digest.DigestHelper
import com.oplus.pay.net.interceptors.CheckSafeTask
import executor.BackgroundExecutor
import zenvanor.LuaCallInvoker
import app.modules.ExposedMethod
import net2.NetClientFactory
import app.router.base.NetworkProviderBase
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import org.luaj.vm2.LuaFunction
import com.alibaba.android.arouter.launcher.ARouter
import java.io.IOException
import java.security.SecureRandom

/**
 * 网络请求帮助类
 */
class NetworkHelper : DeepLinkOpener {

    /**
     * Computed once on first use: true only when the FLAVOR_REGION config value is exactly
     * "China"; a missing value or any other spelling counts as outside China.
     */
    private val isChina by lazy {
        "China" ==
                AppInfo.helper.getConfigValue(AppContext.appContextHolder.getAppContext(), "FLAVOR_REGION")
    }

    /**
     * Read once, then used both to detect debug-like builds and as the argument to the China
     * provider's resolveHost.
     */
    private val buildType by lazy {
        AppInfo.helper.getConfigValue(AppContext.appContextHolder.getAppContext(), "BUILD_TYPES")
    }

    companion object {
        /**
         * Robust patch hook consulted by the PatchProxy calls in this class; while it is null, the
         * real method bodies run.
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        /**
         * Built on the first luaRequest and reused for every later request, so the interceptor
         * list is fixed at that moment.
         */
        private val OKHTTP: Lazy<OkHttpClient> = lazy {
            NetClientFactory.instance.createClient(
                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCBCb4pIVIxkxH+ECOYjAfB6bYdpqryP/govT6LXekJpqFZvoidvMg86JkWUdnf46d03VFZnDbB+R2awVPegRkooKMfu/psxuyTUNUy/NwTtZv6SoZajByaO0euzmT2Z8fO6Fzxha5VJon8+QxgNRcFzfCFwZ/P/ZByhop7MM9f5QIDAQAB",createInterceptors(),true
            ).build()
        }

        private val mediaType = MediaType.g("application/encrypted-json;charset=utf-8")

        private fun createInterceptors(): List<Interceptor> {
            val proxy = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 5443, arrayOf(),
                List::class.java)
            if (proxy.isSupported) {
                return proxy.result as List<Interceptor>
            }
           val interceptors = mutableListOf<Interceptor>()
            // CheckSafeTask is added only if the global app context is ready when the client is
            // first built; because the client is cached, a context that becomes ready later never
            // adds it.
            if (AppContext.appContextHolder.isGlobalContextReady()) {
                interceptors.add(CheckSafeTask())
            }
            return interceptors
        }

    }

    /**
     * 根据当前版本解析域名
     */
    private fun resolveBaseUrl(countryCode: String): String {
        val proxy = PatchProxy.proxy(arrayOf<Any>(countryCode), this, changeQuickRedirect, false, 5437, arrayOf(
            String::class.java
        ), String::class.java)
        if (proxy.isSupported) {
            return proxy.result as String
        }
        var baseUrl = ""
        // Debug-like builds take precedence over region: the debug provider's value for
        // countryCode is returned directly, or an empty base if that router is absent or is not a
        // NetworkProviderBase.
        if (isDebugBuild(buildType)) {
            PayLogUtil.logInfoWithTag("NetworkHelper", "DEBUG")
            val debugRouter = ARouter.getInstance().build("/NetRouterDebug/provider").navigation()
            val debugProvider = if (debugRouter is NetworkProviderBase) debugRouter else null
            return debugProvider?.getCustomHeader(countryCode) ?: ""
        }
        // Outside China the base comes from the overseas provider and needs a non-blank
        // countryCode; a blank code only logs an error and leaves the base empty.
        if (!isChinaRegion()) {
            val overseRouter = ARouter.getInstance().build("/NetRouterOversea/provider").navigation()
            val overseaProvider = if (overseRouter is NetworkProviderBase) overseRouter else null
            overseaProvider?.let { overProvider ->
                if (countryCode.isNotEmpty() && !countryCode.isBlank()) {
                    baseUrl = overProvider.getCustomHeader(countryCode)?:""
                } else {
                    PayLogUtil.logErrorWithTag("NetworkHelper","header countryCode not set,pls set countryCode")
                }
            }
            return baseUrl
        }
        // China builds ignore countryCode and ask the CN provider to resolve a host from
        // buildType.
        val cnRouter = ARouter.getInstance().build("/NetRouterCn/provider").navigation()
        val cnProvider = if (cnRouter is NetworkProviderBase) cnRouter else null
        cnProvider?.let { cnProvider -> baseUrl = cnProvider.resolveHost(buildType) }
        return baseUrl
    }

    private fun isChinaRegion(): Boolean {
        val proxy = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 5433, arrayOf(),
            Boolean::class.javaPrimitiveType)
        if (proxy.isSupported) {
            return proxy.result as Boolean
        }
        return isChina
    }

    private fun isDebugBuild(flavor: String): Boolean {
        val proxy = PatchProxy.proxy(arrayOf<Any>(flavor), this, changeQuickRedirect, false, 5436, arrayOf(
            String::class.java
        ), Boolean::class.javaPrimitiveType)
        if (proxy.isSupported) {
            return proxy.result as Boolean
        }
        // The comparison is exact and case-sensitive, so only launcher, monkey and debug count as
        // debug and "Debug" returns false.
        return when (flavor) {
            "launcher", "monkey", "debug" -> true
            else -> false
        }
    }

    /**
     * Returns right after enqueueing; the outcome reaches luaResponseCallback later through
     * LuaResponseCallback.
     */
    @ExposedMethod
    fun luaRequest(
        countryCode: String,
        requestBodyJsonStr: String,
        apiUrl: String,
        luaResponseCallback: LuaFunction
    ) {
        if (PatchProxy.proxy(arrayOf<Any>(countryCode, requestBodyJsonStr, apiUrl, luaResponseCallback), this, changeQuickRedirect, false, 5435, arrayOf(
                String::class.java, String::class.java, String::class.java, LuaFunction::class.java), Void.TYPE).isSupported) {
            return
        }
        val request = Request.Builder()
        val commonUrl = resolveBaseUrl(countryCode)
        // Base and path are joined with no separator, so apiUrl must bring its own leading slash
        // when the base lacks a trailing one.
        val uri = "$commonUrl$apiUrl"
        request.p(uri)
        request.a("countryCode", countryCode)
        PayLogUtil.logErrorWithTag("NetworkHelper"," country $countryCode new url $uri")

        // The JSON text is passed on unchanged here, with the companion's media type.
        val requestBody =
            RequestBody.create(mediaType, requestBodyJsonStr)
        request.k(requestBody)

        // The first call builds the shared client here; enqueue runs the request off the calling
        // thread.
        val call = OKHTTP.value.newCall(request.b())
        call.enqueue(LuaResponseCallback(luaResponseCallback))
    }

    /**
     * Adapts OkHttp's callback to the Lua function; each path invokes it with a success flag, a
     * code and a payload from BackgroundExecutor rather than from the network thread.
     */
    private class LuaResponseCallback(private val luaResponseCallback: LuaFunction) : Callback {
        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }

        override fun onFailure(call: Call, e: IOException) {
            if (PatchProxy.proxy(arrayOf<Any>(call, e), this, changeQuickRedirect, false, 5452, arrayOf(
                    Call::class.java, IOException::class.java
                ), Void.TYPE).isSupported) {
                return
            }
            // A transport failure with no HTTP response reports false, the fixed code -10000 and a
            // null payload; the exception itself is only lost, not passed on.
            PayLogUtil.logInfoWithTag("NetworkHelper","onFailure#result:${false}")
            BackgroundExecutor.execute {
                LuaCallInvoker.getInstance().invokeCallback(
                    luaResponseCallback, false, -10000, null
                )
            }
        }

        override fun onResponse(call: Call, response: Response) {
            if (PatchProxy.proxy(arrayOf<Any>(call, response), this, changeQuickRedirect, false, 5453, arrayOf(
                    Call::class.java, Response::class.java), Void.TYPE).isSupported) {
                return
            }
            val code = response.o()
            val msg = response.Q() ?: "unknown"
            val responseBody = response.c()
            // A body can be read only once, so it is captured into bodyString and reparsed below;
            // a null body becomes empty text.
            val bodyString = responseBody?.string() ?: ""
            // This starting value survives only when the JSON parsing below throws.
            var result = response.d()
            var responseJsonData = ""
            try {
                // optBoolean gives false when success is absent or not convertible, so valid JSON
                // without it reports failure; e.g. {"success":true,"data":{"a":1}} yields true and
                // payload {"a":1}, while {"success":false,"error":"x"} yields false and "x".
                result = JSONObject(bodyString).optBoolean("success")
                responseJsonData = if (result)
                    JSONObject(bodyString).optString("data")
                else JSONObject(bodyString).optString("error")
            } catch (e: Exception) {
               // A non-JSON body lands here: the exception is logged, result keeps its earlier
               // value and the payload stays empty.
               PayLogUtil.logExceptionWithTag("NetworkHelper",e)
            }

            PayLogUtil.logInfoWithTag("NetworkHelper","code:$code msg:$msg result:$result")
            // msg is only logged; the Lua side receives result, code and the payload string.
            BackgroundExecutor.execute {
                LuaCallInvoker.getInstance().invokeCallback(
                    luaResponseCallback, result, code, responseJsonData
                )
            }
        }
    }

    @ExposedMethod
    fun md5(reqSource: String): String {
        val proxy = PatchProxy.proxy(arrayOf<Any>(reqSource), this, changeQuickRedirect, false, 5438, arrayOf(
            String::class.java
        ), String::class.java)
        if (proxy.isSupported) {
            return proxy.result as String
        }
        // The output format is whatever DigestHelper.md5 returns for the input.
        return DigestHelper.md5(reqSource)
    }

    @ExposedMethod
    fun nonce(): String {
        val proxy = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 5439, arrayOf(),
            String::class.java)
        if (proxy.isSupported) {
            return proxy.result as String
        }
        // A fresh SecureRandom is made per call, and the int may be negative, so the nonce can
        // start with "-", e.g. "-42", and has no fixed length.
        return SecureRandom().nextInt().toString()
    }

    @ExposedMethod
    fun timestamp(): String {
        val proxy = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 5440, arrayOf(),
            String::class.java)
        if (proxy.isSupported) {
            return proxy.result as String
        }
        // Milliseconds since the Unix epoch as decimal text, from the device clock, so it shifts
        // if that clock is changed.
        return System.currentTimeMillis().toString()
    }

    @ExposedMethod
    fun bizK(): String {
        // Returns a constant literal with no patch check; every call yields the same string.
        return "<BIZ_KEY>"
    }

    @ExposedMethod
    fun bizS(): String {
        // Same pattern as bizK: a fixed literal returned on every call.
        return "<BIZ_SECRET>"
    }
}
