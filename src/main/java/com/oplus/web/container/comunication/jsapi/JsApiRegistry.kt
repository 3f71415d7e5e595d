package com.oplus.web.container.comunication.jsapi

import com.heytap.webview.extension.jsapi.JsApi
import com.oplus.web.container.safe.HostWhitelist
import com.oplus.web.container.safe.model.HostSecurity
import com.oplus.web.container.safe.model.HostSecurityLevel
import jsbridge.JsApiCallback
import jsbridge.JsApiParams
import jsbridge.JsApiRequest

/**
 * The JS API executors of the app ([BaseJsApiExecutor] or [JsApiExecutor] classes), by "product.method", and the call path from a page to them:
 * an API runs only when it is registered and the page's host has the level that its
 * @HostSecurity asks for (NONE when it has none).
 */
object JsApiRegistry {

    const val CODE_FAILED = 5000
    const val CODE_NOT_IMPLEMENTED = 5001
    const val CODE_NOT_FOUND = 5002
    const val CODE_HOST_REFUSED = 5003

    private val executors = HashMap<String, Class<*>>()

    @JvmStatic
    fun register(vararg classes: Class<*>) {
        for (clazz in classes) {
            val api = clazz.getAnnotation(JsApi::class.java) ?: continue
            synchronized(executors) { executors[api.product + "." + api.method] = clazz }
        }
    }

    @JvmStatic
    fun requiredLevel(product: String, method: String): HostSecurityLevel? {
        val clazz = synchronized(executors) { executors["$product.$method"] } ?: return null
        return clazz.getAnnotation(HostSecurity::class.java)?.level ?: HostSecurityLevel.NONE
    }

    /**
     * Runs product.method for the page of [request] with the container's app APIs [appApis].
     */
    @JvmStatic
    fun dispatch(
        request: JsApiRequest,
        appApis: List<AbstractJsApi>,
        product: String,
        method: String,
        params: JsApiParams,
        callback: JsApiCallback,
    ) {
        val clazz = synchronized(executors) { executors["$product.$method"] }
        if (clazz == null) {
            callback.onError(CODE_NOT_FOUND, "no such api: $product.$method")
            return
        }
        val required = clazz.getAnnotation(HostSecurity::class.java)?.level ?: HostSecurityLevel.NONE
        val activity = request.activity
        val level = if (activity == null) HostSecurityLevel.NONE else HostWhitelist.levelOf(activity, request.pageUrl)
        if (!level.allows(required)) {
            callback.onError(CODE_HOST_REFUSED, "host not allowed: $product.$method needs $required")
            return
        }
        try {
            when (val executor = clazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()) {
                is BaseJsApiExecutor -> {
                    executor.appApi = appApis.lastOrNull { it.product == product && it.method == method }
                    executor.handleJsApi(request, params, callback)
                }
                is JsApiExecutor -> executor.execute(request, params, callback)
                else -> callback.onError(CODE_NOT_FOUND, "not an executor: $product.$method")
            }
        } catch (e: Exception) {
            callback.onError(CODE_FAILED, e.message)
        }
    }
}
