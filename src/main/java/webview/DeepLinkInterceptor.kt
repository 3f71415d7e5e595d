package webview

import android.net.Uri
import com.heytap.webpro.core.DeepLinkBuilder
import com.heytap.webpro.jsapi.JsApiTarget
import logging.FeatureFlags
import util.UrlUtils

class DeepLinkInterceptor : UrlInterceptor {
    override fun shouldOverrideUrl(
        fragment: JsApiTarget,
        oldUri: Uri,
        newUri: Uri
    ): Boolean {
        // URLs that are not deep links are never consumed here.
        return if (UrlUtils.isDeepLink(newUri)) {
            try {
                DeepLinkBuilder().parse(newUri).start(fragment.activity)
                true
            } catch (e: Exception) {
                // If a parse or launch fails, it is logged and false is returned, so the URL is
                // left for other handling.
                FeatureFlags.logError(
                    javaClass.simpleName,
                    "intercept startDeepLink failed! url=$newUri",
                    e
                )
                false
            }
        } else {
            false
        }
    }
}
