/*
 * Maps WebView page events onto the fragment. Page start shows the loading view, and page end or
 * an error hides it; each event is also forwarded to the status view when one exists. Errors and
 * SSL errors also go to the web runtime's handlers, and URL loads are decided by its interceptor,
 * which is given the current and the requested URI.
 */
package com.heytap.webview.extension.fragment

import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.webview2.WebRuntime

/**
 * The page events of a [MelvoMexFragment]: the loading view while a page loads, the fragment's
 * status view, the web runtime's URL interceptors and error handlers, and SSL errors refused.
 */
open class MelvoMexViewClient(private val fragment: MelvoMexFragment) : WebViewClient() {

    override fun onPageStarted(webView: WebView, url: String, bitmap: Bitmap?) {
        fragment.showLoading(true)
        fragment.statusView?.onPageStarted()
    }

    override fun onPageFinished(webView: WebView, url: String) {
        fragment.showLoading(false)
        fragment.statusView?.onPageFinished()
    }

    @Deprecated("Deprecated in Java")
    override fun onReceivedError(webView: WebView, errorCode: Int, description: String, failingUrl: String) {
        fragment.showLoading(false)
        // The last flag is true when the failing URL is the page the WebView shows, and the status
        // view receives it as its main-frame flag.
        fragment.statusView?.onReceivedError(errorCode, description, failingUrl == webView.url)
        WebRuntime.errorHandler.onReceivedError(fragment, errorCode, description)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        // Only main-frame errors are passed on, so a failed image or script does not put the page
        // into an error state.
        if (request.isForMainFrame) {
            @Suppress("DEPRECATION")
            onReceivedError(view, error.errorCode, error.description.toString(), request.url.toString())
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        @Suppress("DEPRECATION") shouldOverrideUrlLoading(view, request.url.toString())

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean =
        WebRuntime.urlInterceptor.shouldOverrideUrl(fragment, Uri.parse(view.url.orEmpty()), Uri.parse(url.orEmpty()))

    override fun onReceivedSslError(webView: WebView, handler: SslErrorHandler, error: SslError) {
        WebRuntime.errorHandler.onReceivedSslError(fragment, error)
        // Cancelling stops the load after the error handler has been told, so the page is not
        // shown over the failed connection.
        handler.cancel()
    }
}
