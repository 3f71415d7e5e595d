/*
 * Implements WebViewCallback for the secure web container that SecureLaunchExecute opens. Each
 * page-lifecycle and error event only writes a fixed info log line; the url, error code and
 * description are not included. Every method first offers its arguments to the Robust PatchProxy
 * under its own index, so an installed patch can replace that body. shouldOverrideUrlLoading is
 * the only callback that returns a value, and unpatched it always returns false.
 */
package com.oplus.pay.opensdk.web.jsapi

import android.graphics.Bitmap
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.oplus.pay.opensdk.web.util.LogUtil
import js.JsBridgeWebView
import webcallback.WebViewCallback

/**
 * Logs the loading events of the secure web page.
 */
class SecureWebListener : WebViewCallback {

    /**
     * Robust patch hook shared by every callback in this class; PatchProxy.proxy reads it on each
     * call to decide whether a patch takes over.
     */
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * Logs only a fixed message; the current url is not written.
     */
    override fun onReceivedSslError(webView: JsBridgeWebView, currentUrl: String) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(
                    webView,
                    currentUrl
                ),
                this,
                changeQuickRedirect,
                false,
                7151,
                arrayOf<Class<*>>(
                    JsBridgeWebView::class.java,
                    String::class.java
                ),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        LogUtil.info("msg onReceivedSslError")
    }

    /**
     * Like the other void callbacks, it returns early when a patch handled the call and otherwise
     * logs a constant line.
     */
    override fun onPageFinished(webView: JsBridgeWebView, url: String) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(webView, url),
                this,
                changeQuickRedirect,
                false,
                7149,
                arrayOf<Class<*>>(
                    JsBridgeWebView::class.java,
                    String::class.java
                ),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        LogUtil.info("msg onPageFinished")
    }

    /**
     * errorCode, description, failingUrl and isMainFrame never reach the log, so every failure
     * looks the same in the output.
     */
    override fun onReceivedError(
        webView: JsBridgeWebView,
        errorCode: Int,
        description: String,
        failingUrl: String,
        isMainFrame: Boolean
    ) {
        // isMainFrame goes into the argument array as a byte, while the declared parameter type
        // stays primitive boolean; for example, true is passed as the byte 1.
        if (PatchProxy.proxy(
                arrayOf<Any?>(
                    webView,
                    errorCode,
                    description,
                    failingUrl,
                    (if (isMainFrame) 1 else 0).toByte()
                ),
                this,
                changeQuickRedirect,
                false,
                7150,
                arrayOf<Class<*>?>(
                    JsBridgeWebView::class.java,
                    Integer.TYPE,
                    String::class.java,
                    String::class.java,
                    Boolean::class.javaPrimitiveType
                ),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        LogUtil.info("msg onReceivedError")
    }

    /**
     * Same pattern as onPageFinished, with its own patch index and message.
     */
    override fun onPageCommitVisible(webView: JsBridgeWebView, url: String) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(webView, url),
                this,
                changeQuickRedirect,
                false,
                7148,
                arrayOf<Class<*>>(
                    JsBridgeWebView::class.java,
                    String::class.java
                ),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        LogUtil.info("msg onPageCommitVisible")
    }

    /**
     * favicon may be null and is handed to the patch proxy unchanged; the declared type still
     * names Bitmap.
     */
    override fun onPageStarted(webView: JsBridgeWebView, url: String, favicon: Bitmap?) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(
                    webView,
                    url,
                    favicon
                ),
                this,
                changeQuickRedirect,
                false,
                7147,
                arrayOf<Class<*>>(
                    JsBridgeWebView::class.java,
                    String::class.java,
                    Bitmap::class.java
                ),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        LogUtil.info("msg onPageStarted")
    }

    override fun shouldOverrideUrlLoading(webView: JsBridgeWebView, url: String?): Boolean {
        // Unlike the void callbacks, the proxy is told to expect a primitive boolean, so a patch
        // can supply the return value.
        val result: PatchProxyResult = PatchProxy.proxy(
            arrayOf<Any?>(webView, url),
            this,
            changeQuickRedirect,
            false,
            7152,
            arrayOf<Class<*>>(
                JsBridgeWebView::class.java,
                String::class.java
            ),
            Boolean::class.javaPrimitiveType
        )
        if (result.isSupported) {
            // The patch's value is cast to Boolean and returned, so a patch can change the answer
            // for any url.
            return result.result as Boolean
        }
        // Without a patch, every url, including a null one, gets false.
        return false
    }
}
