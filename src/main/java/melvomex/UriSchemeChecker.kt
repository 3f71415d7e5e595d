/*
 * Accepts http, https or file schemes, ignoring case; a null scheme yields false.
 */
package melvomex

import android.net.Uri

object UriSchemeChecker {
    fun isHttpOrFileScheme(uri: Uri): Boolean {
        val scheme: String? = uri.scheme
        return "http".equals(scheme, ignoreCase = true) || "https".equals(scheme, ignoreCase = true) || "file".equals(scheme, ignoreCase = true)
    }
}
