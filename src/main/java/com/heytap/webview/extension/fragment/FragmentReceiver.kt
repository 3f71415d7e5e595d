package com.heytap.webview.extension.fragment

import android.view.View
import android.webkit.WebView
import android.view.ViewGroup

/**
 * Takes the views a web fragment builds in onCreateView: its root, the WebView, and the loading
 * view or status layer shown while the page loads.
 */
class FragmentReceiver {
    var contentView: View? = null
        private set
    var loadingView: View? = null
        private set
    var webView: WebView? = null
        private set

    fun setContentView(contentView: View) = apply { this.contentView = contentView }

    fun setLoadingView(loadingView: View?) = apply { this.loadingView = loadingView }

    fun setStatusLayer(statusLayer: ViewGroup?) = setLoadingView(statusLayer)

    fun setWebView(webView: WebView) = apply { this.webView = webView }

    fun setRootView(rootView: View) = setContentView(rootView)

    fun root(rootView: View) = setContentView(rootView)

    fun webView(webView: WebView) = setWebView(webView)

    fun statusLayer(statusLayer: ViewGroup?) = setStatusLayer(statusLayer)
}
