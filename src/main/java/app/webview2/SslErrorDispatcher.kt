/*
 * Forwards SSL errors and general load errors to every registered handler in registration order.
 * No handler can stop the others from receiving the error, and with no handlers the error is
 * dropped.
 */
package app.webview2

import android.net.http.SslError
import com.heytap.webview.extension.jsapi.FragmentInterface
import webview.WebErrorHandler

/**
 * SSLError 错误分发器
 */
class SslErrorDispatcher : WebErrorHandler {

    private val errorHandlers: MutableList<WebErrorHandler> = mutableListOf()

    override fun onReceivedSslError(fragment: FragmentInterface, error: SslError) {
        errorHandlers.forEach { it.onReceivedSslError(fragment, error) }
    }

    override fun onReceivedError(fragment: FragmentInterface, errorCode: Int, description: String) {
        errorHandlers.forEach { it.onReceivedError(fragment, errorCode, description) }
    }

    fun addErrorHandler(handler: WebErrorHandler) = errorHandlers.add(handler)
}
