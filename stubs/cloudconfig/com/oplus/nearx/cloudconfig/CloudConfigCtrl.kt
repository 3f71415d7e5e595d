// Stand-in for the cloud-config SDK's controller (com.oplus.nearx.cloudconfig, not served), with the
// members the app calls. The tree's own CloudConfigCtrl.kt stays out of the build: it needs about 40
// internals of the SDK that stand nowhere. Each config service (an interface marked @Config with the
// config's code) answers the config kept for that code: first the app's default, the JSON array in
// assets/cloudconfig/<code>.json (product version 0); after an update check, the newer configs that
// the config server holds for the product. The config server is the one the network setting names on
// this machine (system property pay.server.url, the server stand-in); without it the defaults stay.
package com.oplus.nearx.cloudconfig

import android.content.Context
import cloudconfig.Config
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.oplus.common.LogLevel
import com.oplus.nearx.cloudconfig.api.AreaCode
import com.oplus.nearx.cloudconfig.api.EventHandler
import com.oplus.nearx.cloudconfig.bean.ConfigTrace
import com.oplus.nearx.cloudconfig.device.DeviceParams
import com.oplus.nearx.net.NetworkCallback
import java.io.File
import com.oplus.nearx.cloudconfig.observable.Observable
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap

class CloudConfigCtrl private constructor(
    val context: Context,
    private val env: Env,
    private val productId: String,
    private val areaCode: AreaCode,
) {
    /** Config code -> the JSON array text in use. */
    private val configs = ConcurrentHashMap<String, String>()

    /** (code, value type) -> the observable that services hand out for it. */
    private val observables = ConcurrentHashMap<Pair<String, Type>, Observable<Any?>>()

    @Volatile
    private var productVersion = 0

    /** Makes the config service [service]; each of its methods answers an Observable of its config. */
    @Suppress("UNCHECKED_CAST")
    fun <T> u(service: Class<T>): T {
        val code = service.getAnnotation(Config::class.java)?.configCode
            ?: throw IllegalArgumentException("${service.name} is not a config service (no @Config)")
        return Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { proxy, method, args ->
            when (method.name) {
                "toString" -> "ConfigService[$code]"
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === args?.getOrNull(0)
                else -> observe(code, method.genericReturnType)
            }
        } as T
    }

    private fun observe(code: String, returnType: Type): Observable<Any?> {
        val valueType = (returnType as? ParameterizedType)?.actualTypeArguments?.firstOrNull() ?: Any::class.java
        return observables.getOrPut(code to valueType) {
            parse(text(code), valueType)?.let { Observable.of(it) } ?: Observable.empty()
        }
    }

    private fun text(code: String): String? = configs[code] ?: runCatching {
        context.assets.open("cloudconfig/$code.json").bufferedReader().use { it.readText() }
    }.getOrNull()?.also { configs.putIfAbsent(code, it) }

    private fun parse(text: String?, type: Type): Any? =
        text?.let { runCatching { Gson().fromJson<Any>(it, type) }.getOrNull() }

    /**
     * Asks the config server for configs newer than the product version held; each newer config
     * replaces the one in use and goes to the subscribers of its services. Answers whether the
     * server was reached.
     */
    fun r(): Boolean {
        val base = System.getProperty(SERVER_URL_PROPERTY)?.takeIf { it.isNotBlank() } ?: return false
        val answer = runCatching { post("${base.trimEnd('/')}$CHECK_UPDATE_PATH") }.getOrNull() ?: return false
        val data = answer.getAsJsonObject("data") ?: return false
        val version = data.get("version")?.asInt ?: return false
        data.getAsJsonObject("configs")?.entrySet()?.forEach { (code, value) -> update(code, value.toString()) }
        if (version > productVersion) productVersion = version
        return true
    }

    private fun update(code: String, text: String) {
        configs[code] = text
        observables.forEach { (key, observable) ->
            if (key.first == code) parse(text, key.second)?.let { observable.emit(it) }
        }
    }

    private fun post(url: String): JsonObject {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = 5_000
            connection.readTimeout = 5_000
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
            val body = JsonObject().apply {
                addProperty("productId", productId)
                addProperty("version", productVersion)
                addProperty("env", env.name)
                addProperty("area", areaCode.name)
            }
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            return connection.inputStream.bufferedReader().use { JsonParser.parseString(it.readText()).asJsonObject }
        } finally {
            connection.disconnect()
        }
    }

    /** The product and the version of its configs in use. */
    fun W(): Pair<String, Int> = productId to productVersion

    /** The gateway announced [version] of the product's configs: check for them if it is newer. */
    fun R(version: Int) {
        if (version > productVersion) r()
    }

    /** File configs; the config server stand-in holds none, so an observer of one gets no file. */
    fun getFileService(): FileService = FileService

    /** Checks for newer configs (see [r]). */
    fun update(): Boolean = r()

    fun traceConfig(configId: String): ConfigTrace = ConfigTrace(configId, productVersion)

    object FileService {
        fun observeConfig(configId: String): Observable<File> = Observable.empty()
    }

    /** The builder under its named form (the dynamic UI's setup); what this stand-in has no use for is kept nowhere. */
    class CloudConfigBuilder {
        private val builder = Builder()

        fun setEnv(env: Env) = apply { builder.a(env) }

        fun setAreaHost(host: DefaultAreaHost) = this

        fun setLogLevel(logLevel: LogLevel) = apply { builder.f(logLevel) }

        fun setLogHook(hook: Any?) = this

        fun setDeviceParams(params: DeviceParams) = this

        fun setNetworkCallback(callback: NetworkCallback) = this

        fun setStatisticHandler(handler: EventHandler, ratio: Int) = this

        fun setProductId(productId: String) = apply { builder.i(productId) }

        fun build(context: Context): CloudConfigCtrl = builder.d(context)
    }

    class Builder internal constructor() {
        private var env = Env.RELEASE
        private var areaCode = AreaCode.CN
        private var productId = ""

        fun a(env: Env) = apply { this.env = env }

        fun b(areaCode: AreaCode) = apply { this.areaCode = areaCode }

        /** The SDK's log level; this stand-in logs nothing of its own. */
        fun f(logLevel: LogLevel) = this

        fun i(productId: String) = apply { this.productId = productId }

        fun d(context: Context): CloudConfigCtrl {
            require(productId.isNotBlank()) { "ensure you have set correct product id before use configs!" }
            return CloudConfigCtrl(context.applicationContext ?: context, env, productId, areaCode)
        }
    }

    companion object {
        const val SERVER_URL_PROPERTY = "pay.server.url"
        const val CHECK_UPDATE_PATH = "/api/cloud-config/v1/check-update"

        @JvmStatic
        fun a_2(): Builder = Builder()
    }
}
