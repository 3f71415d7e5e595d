package util

import android.net.Uri

object UrlUtils {
    private val WEB_SCHEMES = setOf("http", "https", "file", "about", "javascript", "data")

    /** A link to another app: a scheme the WebView does not load itself. */
    @JvmStatic
    fun isDeepLink(uri: Uri): Boolean = uri.scheme.let { it != null && it.lowercase() !in WEB_SCHEMES }
}
