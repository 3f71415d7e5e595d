// Stand-in for the cloud-config SDK's controller (com.heytap.nearx.cloudconfig, not served). The real
// controller fetches configs from a config server; this one has no remote host: each config comes
// from a JSON file shipped in the app's assets (given with h(...)), whose name holds the config code
// that the service's resolver gives. A service interface's method answers an Observable of the
// entities in that file (a JSON array), or, when there is none, of the caller's own argument.
package com.heytap.nearx.cloudconfig

import android.content.Context
import a8.g_2
import com.heytap.common.LogLevel
import com.google.gson.Gson
import com.heytap.nearx.cloudconfig.device.a_2
import com.heytap.nearx.cloudconfig.observable.Observable
import k9.e_2
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy

class CloudConfigCtrl private constructor(
    private val context: Context,
    private val env: Env,
    private val productId: String,
    private val resolver: e_2?,
    private val assetFiles: List<String>,
    private val logger: g_2,
) {
    @Volatile
    private var productVersion = 0

    /** Checks the server for newer configs: there is no server, so nothing is updated. */
    fun s(): Boolean = false

    /** The product and the version of its configs. */
    fun d0(): Pair<String, Int> = productId to productVersion

    /** The server announced [version]; with no server to fetch from, only the number is kept. */
    fun X(version: Int) {
        logger.d("CloudConfig", "notify update $productId -> $version (local configs only)")
        if (version > productVersion) productVersion = version
    }

    /** Makes the service [service]: each method answers the config that the resolver names. */
    @Suppress("UNCHECKED_CAST")
    fun <T> w(service: Class<T>): T {
        val code = resolver?.a(service)?.first ?: service.simpleName
        return Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { proxy, method, args ->
            when (method.name) {
                "toString" -> "CloudConfigService[$code]"
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === args?.getOrNull(0)
                else -> {
                    val fallback = args?.getOrNull(0)
                    Observable.of(readConfig(code, method.genericReturnType) ?: fallback)
                }
            }
        } as T
    }

    private fun readConfig(code: String, returnType: java.lang.reflect.Type): Any? {
        val asset = assetFiles.firstOrNull { it.contains(code) } ?: return null
        val valueType = (returnType as? ParameterizedType)?.actualTypeArguments?.firstOrNull() ?: return null
        return runCatching {
            context.assets.open(asset).bufferedReader().use { Gson().fromJson<Any>(it, valueType) }
        }.onFailure { logger.w("CloudConfig", "config $code unreadable in $asset: $it") }.getOrNull()
    }

    class Builder internal constructor() {
        private var env = Env.RELEASE
        private var productId = ""
        private var resolver: e_2? = null
        private val assetFiles = ArrayList<String>()
        private var hook: g_2.b_2? = null

        /** The app's config manifest version. */
        fun b(manifestVersion: Int) = this

        fun a(env: Env) = apply { this.env = env }

        fun j(logLevel: LogLevel) = this

        fun i(hook: g_2.b_2) = apply { this.hook = hook }

        fun m(productId: String) = apply { this.productId = productId }

        /** The device's parameters (region). */
        fun n(params: a_2) = this

        /** The resolver of config codes and the service interfaces it serves. */
        fun f(resolver: e_2, vararg services: Class<*>) = apply { this.resolver = resolver }

        /** Listens to network changes; with local configs only there is nothing to listen for. */
        fun g() = this

        /** The asset files that hold the configs. */
        fun h(vararg assets: String) = apply { assetFiles.addAll(assets) }

        /** The network checker; unused, as no config is fetched. */
        fun l(checker: com.heytap.nearx.net.a_2) = this

        fun c(context: Context): CloudConfigCtrl {
            require(productId.isNotBlank()) { "product id not set" }
            return CloudConfigCtrl(context.applicationContext ?: context, env, productId, resolver, assetFiles.toList(), g_2(hook))
        }
    }

    companion object {
        @JvmStatic
        fun a_2(): Builder = Builder()
    }
}
