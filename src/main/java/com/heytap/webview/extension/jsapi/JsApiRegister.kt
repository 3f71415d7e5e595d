package com.heytap.webview.extension.jsapi

/**
 * The common JS APIs by full name ("common.close"), each a [JsApiHandler] class.
 */
object JsApiRegister {
    private val executors = HashMap<String, Class<out JsApiHandler>>()

    @Synchronized
    fun registerJsApiExecutor(name: String, executor: Class<out JsApiHandler>) {
        executors[name] = executor
    }

    @Synchronized
    fun getJsApiExecutor(name: String): Class<out JsApiHandler>? = executors[name]
}
