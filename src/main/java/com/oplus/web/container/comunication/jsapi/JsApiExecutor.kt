package com.oplus.web.container.comunication.jsapi

import jsbridge.JsApiCallback
import jsbridge.JsApiParams
import jsbridge.JsApiRequest

/**
 * A JS API declared with @JsApi(method, product) that answers the call itself, registered in
 * [JsApiRegistry] like a [BaseJsApiExecutor].
 */
interface JsApiExecutor {
    fun execute(request: JsApiRequest?, params: JsApiParams?, callback: JsApiCallback?)
}
