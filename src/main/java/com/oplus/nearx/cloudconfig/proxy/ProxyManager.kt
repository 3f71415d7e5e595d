package com.oplus.nearx.cloudconfig.proxy

import cloudconfig.Config
import com.google.gson.Gson
import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.Env
import com.oplus.nearx.cloudconfig.api.RetryPolicy
import com.oplus.nearx.cloudconfig.impl.FileServiceImpl
import com.oplus.nearx.cloudconfig.observable.Observable
import logging.DomainLogger
import parser.AnnotationParser
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.Type

/**
 * Makes the config services of a controller. A service interface names its config with @Config;
 * its methods answer an Observable of the config's entries, read from the JSON file
 * cloudconfig/<configCode>.json in the app's assets (a JSON array); no remote host is asked.
 */
class ProxyManager(private val ctrl: CloudConfigCtrl) {
    val fileService = FileServiceImpl()
    private var annotationParser: AnnotationParser? = null

    fun setAnnotationParser(parser: AnnotationParser) {
        annotationParser = parser
    }

    /** The config code and version that [service] reads. */
    fun serviceConfigInfo(service: Class<*>): Pair<String, Int> {
        val config = service.getAnnotation(Config::class.java)
            ?: throw IllegalArgumentException("${service.name} is not a config service (no @Config)")
        return config.configCode to config.version
    }

    fun newProxy(service: Class<*>): Any {
        val code = serviceConfigInfo(service).first
        return Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { proxy, method, args ->
            when (method.name) {
                "toString" -> "ConfigService[$code]"
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === args?.getOrNull(0)
                else -> read(code, method.genericReturnType)?.let { Observable.of(it) } ?: Observable.empty<Any>()
            }
        }
    }

    private fun read(code: String, returnType: Type): Any? {
        val valueType = (returnType as? ParameterizedType)?.actualTypeArguments?.firstOrNull() ?: return null
        return runCatching {
            ctrl.context.assets.open("cloudconfig/$code.json").bufferedReader().use { Gson().fromJson<Any>(it, valueType) }
        }.getOrNull()
    }

    fun <H> newParameterHandler(
        method: Method, index: Int, type: Type, annotations: Array<Annotation>, annotation: Annotation
    ): ParameterHandler<H> = ParameterHandler(method, index, type, annotation)

    /** Retries concern fetching from a server; local configs are never retried. */
    fun applyRetryPolicy(policy: RetryPolicy, env: Env, logger: DomainLogger, vararg services: Class<*>) = Unit
}
