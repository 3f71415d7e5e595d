/*
 * Adapts an Android WebView to the WebViewHost interface by forwarding each call to the wrapped
 * view.
 */
package app.webview

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.ValueCallback
import android.webkit.WebView
import app.function.Function0
import unsigned.UnitValue
import app.webhost.WebViewHost

class WebViewBridge(private val webView: WebView) : WebViewHost {
    /**
     * The SuppressLint silences the lint warning; on the page, obj's methods are reachable under
     * interfaceName only if annotated with JavascriptInterface on API 17 and later.
     */
    @SuppressLint("JavascriptInterface")
    override fun addJavascriptInterface(obj: Any, interfaceName: String) {
        webView.addJavascriptInterface(obj, interfaceName)
    }

    // The script's result is discarded; resultCallback is not invoked.
    override fun evaluateJavascript(
        javascriptExpression: String?,
        resultCallback: Function0<UnitValue>
    ) {
        // A null expression is skipped, so nothing is evaluated.
        javascriptExpression?.let {
            webView.evaluateJavascript(it, NoOpValueCallback)
        }
    }

    override fun setBackgroundColor(color: Int) {
        webView.setBackgroundColor(color)
    }

    override fun setForceDarkAllowed(allowed: Boolean) {
        webView.setForceDarkAllowed(allowed)
    }

    override fun getContext(): Context {
        return webView.context
    }

    /**
     * Single shared callback that ignores every script result.
     */
    object NoOpValueCallback : ValueCallback<String> {
        override fun onReceiveValue(value: String?) {
            /* no-op */
        }
    }
}
