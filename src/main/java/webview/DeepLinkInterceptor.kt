/*
 * Catches navigations to deep links and launches them from the fragment's activity instead of
 * loading them. Any other URL is left alone and is reported as not consumed.
 */
package webview

import android.net.Uri
import com.heytap.webpro.core.DeepLinkBuilder
import com.heytap.webview.extension.jsapi.FragmentInterface
import com.oplus.pay.basic.PayLogUtil
import util.UrlUtils

class DeepLinkInterceptor : UrlInterceptor {
    override fun shouldOverrideUrl(
        fragment: FragmentInterface,
        oldUri: Uri,
        newUri: Uri
    ): Boolean {
        return if (UrlUtils.isDeepLink(newUri)) {
            try {
                DeepLinkBuilder().parse(newUri).start(fragment.activity)
                true
            } catch (e: Exception) {
                PayLogUtil.e(javaClass.simpleName, "intercept startDeepLink failed! url=$newUri, $e")
                false
            }
        } else {
            false
        }
    }
}
