package com.oplus.web.container.webview.core

import android.view.View
import js.JsBridgeWebView

/**
 * Takes the views a web container fragment builds in onCreateView: the root and the WebView.
 */
class WebViewReceiver {
    var contentView: View? = null
        private set
    var webView: JsBridgeWebView? = null
        private set

    fun setContentView(contentView: View) = apply { this.contentView = contentView }

    fun setWebView(webView: JsBridgeWebView) = apply { this.webView = webView }
}
