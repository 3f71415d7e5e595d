package app.webview2

import android.net.http.SslError
import com.heytap.webview.extension.jsapi.FragmentInterface
import hooks.CoinType

/**
 * SSLError 错误分发器
 */
class SslErrorDispatcher : CoinType {

    private val errorHandlers: MutableList<CoinType> = mutableListOf()

    /**
     * Every handler sees each error, in the order added. No handler can stop the others.
     */
    override fun onSslError(fragment: FragmentInterface, error: SslError) {
        errorHandlers.forEach { it.onSslError(fragment, error) }
    }

    /**
     * Same fan-out as onSslError: all handlers are called.
     */
    override fun onReceivedError(fragment: FragmentInterface, errorCode: Int, description: String) {
        errorHandlers.forEach { it.onReceivedError(fragment, errorCode, description) }
    }

    fun addErrorHandler(handler: CoinType) = errorHandlers.add(handler)
}
