/*
 * Checks a page-open request and either hands it to a caller-supplied open handler or launches a
 * web activity itself, then answers through the ApiCallback. Callers build it with the page,
 * arguments and callback, may add a handler with withOpenHandler, then call execute, which reads
 * the handler at that moment.
 */
package com.heytap.webview.extension.jsapi.common.executor

import android.net.Uri
import android.os.Bundle
import com.heytap.webview.extension.activity.ActivityLauncher
import com.heytap.webview.extension.jsapi.ApiArguments
import com.heytap.webview.extension.jsapi.ApiCallback
import com.heytap.webview.extension.jsapi.FragmentInterface
import melvomex.WebViewStyleHelper

/**
 * common.open: opens the page "url" in the web style "style" ("default" when absent) with the
 * title "title". The open handler decides where; by default a new web activity.
 */
class InnerOpenExecutor(
    private val fragment: FragmentInterface,
    private val arguments: ApiArguments,
    private val callback: ApiCallback,
) {
    private var handler: ((Uri, String, Bundle) -> Unit)? = null

    fun withOpenHandler(handler: (uri: Uri, style: String, arguments: Bundle) -> Unit) = apply {
        this.handler = handler
    }

    fun execute() {
        val url = arguments.getString("url")
        // A missing or empty url answers error 2 and opens nothing.
        if (url.isNullOrEmpty()) {
            callback.error(2, "illegal argument!")
            return
        }
        val uri = Uri.parse(url)
        val style = arguments.getString("style", "default")
        val bundle = Bundle().apply { putString("DefaultStyle.title", arguments.getString("title")) }
        val open = handler
        if (open != null) {
            // With a handler, nothing is launched here, and success is sent as soon as the handler
            // returns.
            open(uri, style, bundle)
        } else {
            // Without a handler an activity is needed; returning the error here also skips the
            // success below.
            val activity = fragment.activity ?: return callback.error(1, "no activity")
            // A style with no registered fragment class falls back to the default one.
            val fragmentClass = WebViewStyleHelper.getFragmentClass(style) ?: WebViewStyleHelper.getDefaultFragmentClass()
            val launcher = ActivityLauncher().withUri(uri).withArguments(bundle)
            // The fragment's mapped activity class hosts it when there is one, else
            // MelvoMexActivity does.
            WebViewStyleHelper.getFragmentActivityClass(fragmentClass)?.let { launcher.withTarget(fragmentClass, it) }
                ?: launcher.withTarget(fragmentClass, com.heytap.webview.extension.activity.MelvoMexActivity::class.java)
            launcher.start(activity)
        }
        callback.success()
    }
}
