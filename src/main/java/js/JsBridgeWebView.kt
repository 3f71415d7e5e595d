/*
 * A WebView that lets page scripts call the registered JS API executors and passes page events on
 * to listeners. A page's call enters through Bridge on the WebView's script thread and is moved to
 * the UI thread. JsApiRegistry then dispatches it with the request and app APIs that attachJsApis
 * set. The answer goes back as a script that calls the page's result function with the call's id.
 * Client and Chrome turn each WebView event into a call on the container listener, then on the app
 * listener.
 */
package js

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.oplus.web.container.comunication.jsapi.AbstractJsApi
import com.oplus.web.container.comunication.jsapi.JsApiRegistry
import jsbridge.JsApiCallback
import jsbridge.JsApiParams
import jsbridge.JsApiRequest
import org.json.JSONObject
import webcallback.WebViewCallback

/**
 * The web containers' WebView. Pages call JS APIs through the object [BRIDGE]
 * (`OplusJsBridge.invoke(product, method, argsJson, callbackId)`); the answer comes back as
 * `window.onJsBridgeResult(callbackId, {"code", "msg", "data"})`. Page events go to the
 * container ([setContainerCallback]) and to the app's [WebViewCallback].
 */
@SuppressLint("SetJavaScriptEnabled")
open class JsBridgeWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : WebView(context, attrs) {

    /**
     * Lets callers that want a plain WebView use this object itself.
     */
    val webView: WebView get() = this

    private var appCallback: WebViewCallback? = null
    private var containerCallback: WebViewCallback? = null
    /**
     * Null until attachJsApis runs; calls made before then are answered with the registry's
     * not-found code.
     */
    private var request: JsApiRequest? = null
    private var appApis: List<AbstractJsApi> = emptyList()

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // Pages reach Bridge under the global name OplusJsBridge; only its @JavascriptInterface
        // methods are visible to them.
        addJavascriptInterface(Bridge(), BRIDGE)
        webViewClient = Client()
        webChromeClient = Chrome()
    }

    fun setWebViewCallback(callback: WebViewCallback?) {
        appCallback = callback
    }

    fun setContainerCallback(callback: WebViewCallback?) {
        containerCallback = callback
    }

    /**
     * Lets the page's calls reach the registered executors, with the app's APIs of this container.
     */
    fun attachJsApis(request: JsApiRequest, apis: List<AbstractJsApi>) {
        this.request = request
        this.appApis = apis
    }

    /**
     * The container listener hears each event before the app listener; a null listener is skipped.
     */
    private fun each(block: (WebViewCallback) -> Unit) {
        containerCallback?.let(block)
        appCallback?.let(block)
    }

    inner class Bridge {
        @JavascriptInterface
        fun invoke(product: String, method: String, args: String?, callbackId: String?) {
            // The WebView calls this method on a background thread of its own, so the work is
            // posted to the view's thread before it reads request or uses the registry.
            post {
                // A null callbackId becomes the empty string, so the answer still goes back, with
                // an empty quoted id.
                val answer = Answer(callbackId ?: "")
                val target = request
                if (target == null) {
                    answer.onError(JsApiRegistry.CODE_NOT_FOUND, "no container")
                    return@post
                }
                // Null args count as {}; text that is not a JSON object gives an empty object
                // instead of failing the call.
                val json = runCatching { JSONObject(args ?: "{}") }.getOrElse { JSONObject() }
                JsApiRegistry.dispatch(target, appApis, product, method, JsApiParams(json), answer)
            }
        }
    }

    private inner class Answer(private val callbackId: String) : JsApiCallback {
        override fun onResult(result: JSONObject) {
            // For id "7" and a plain success this builds window.onJsBridgeResult &&
            // window.onJsBridgeResult("7", {"code":0,"msg":"success"}); the guard skips pages
            // without that function, and quote escapes the id.
            val script = "window.$RESULT && window.$RESULT(${JSONObject.quote(callbackId)}, $result)"
            // onResult may be called from whatever thread the executor uses, so the script is run
            // from the view's thread.
            post { evaluateJavascript(script, null) }
        }
    }

    private inner class Client : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url = request.url.toString()
            // The container is asked first, and if it takes the URL the app listener is not asked;
            // the WebView loads the URL itself only when neither returns true.
            return containerCallback?.shouldOverrideUrlLoading(this@JsBridgeWebView, url) == true ||
                appCallback?.shouldOverrideUrlLoading(this@JsBridgeWebView, url) == true
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            each { it.onPageStarted(this@JsBridgeWebView, url, favicon) }
        }

        override fun onPageFinished(view: WebView, url: String) {
            each { it.onPageFinished(this@JsBridgeWebView, url) }
        }

        override fun onPageCommitVisible(view: WebView, url: String) {
            each { it.onPageCommitVisible(this@JsBridgeWebView, url) }
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            each {
                it.onReceivedError(this@JsBridgeWebView, error.errorCode, error.description.toString(),
                    request.url.toString(), request.isForMainFrame)
            }
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // Any SSL error cancels the load before the listeners hear of it; a null error URL is
            // passed on as the empty string.
            handler.cancel()
            each { it.onReceivedSslError(this@JsBridgeWebView, error.url ?: "") }
        }
    }

    private inner class Chrome : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            each { it.onProgressChanged(this@JsBridgeWebView, newProgress) }
        }

        override fun onReceivedTitle(view: WebView, title: String?) {
            each { it.onReceivedTitle(this@JsBridgeWebView, title) }
        }

        override fun onReceivedIcon(view: WebView, icon: Bitmap?) {
            each { it.onReceivedIcon(this@JsBridgeWebView, icon) }
        }
    }

    companion object {
        const val BRIDGE = "OplusJsBridge"
        const val RESULT = "onJsBridgeResult"
    }
}
