/*
 * Asks interceptors in turn whether to override a URL change and returns true as soon as one
 * claims it. New interceptors are inserted at the front, so later registrations take precedence.
 */
package app.webview2

import android.net.Uri
import com.heytap.webview.extension.jsapi.FragmentInterface
import webview.UrlInterceptor

internal class UrlInterceptorChain : UrlInterceptor {

    private val interceptors: MutableList<UrlInterceptor> = mutableListOf()

    override fun shouldOverrideUrl(fragment: FragmentInterface, oldUri: Uri, newUri: Uri): Boolean {
        for (interceptor in interceptors) {
            if (interceptor.shouldOverrideUrl(fragment, oldUri, newUri)) {
                return true
            }
        }

        return false
    }

    fun addInterceptor(urlInterceptor: UrlInterceptor) = interceptors.add(0, urlInterceptor)
}
