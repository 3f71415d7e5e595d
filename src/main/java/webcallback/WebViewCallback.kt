package webcallback

import android.graphics.Bitmap
import js.JsBridgeWebView

/**
 * Events of a web container's page that the app may listen to (WebContainerRouter
 * .setWebViewCallback). Every method has a do-nothing default; shouldOverrideUrlLoading returns
 * true to keep the WebView from loading the URL.
 */
interface WebViewCallback {
    fun onPageStarted(webView: JsBridgeWebView, url: String, favicon: Bitmap?) {}
    fun onPageFinished(webView: JsBridgeWebView, url: String) {}
    fun onPageCommitVisible(webView: JsBridgeWebView, url: String) {}
    fun shouldOverrideUrlLoading(webView: JsBridgeWebView, url: String?): Boolean = false
    fun onReceivedError(webView: JsBridgeWebView, errorCode: Int, description: String, failingUrl: String, isMainFrame: Boolean) {}
    fun onReceivedSslError(webView: JsBridgeWebView, currentUrl: String) {}
    fun onProgressChanged(webView: JsBridgeWebView, progress: Int) {}
    fun onReceivedTitle(webView: JsBridgeWebView, title: String?) {}
    fun onReceivedIcon(webView: JsBridgeWebView, icon: Bitmap?) {}
    fun onError(webView: JsBridgeWebView, message: String?) {}
    fun onUrlChanged(webView: JsBridgeWebView, url: String?) {}
}
