/*
 * Declares one callback taking a Context and a URL string.
 */
package app.holder

import android.content.Context

interface WebViewOpener {
    fun openWebView(context: Context, url: String)
}
