/*
 * Builds the intent that opens a URL in a secure container activity, which hosts the chosen
 * fragment class. The page callback cannot travel in an intent, so it is registered with
 * WebViewCallbackRegistry and only the returned code is passed. The country code goes in an extras
 * bundle under WebContainerRouter's key.
 */
package com.oplus.web.container.webview.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import callback.WebViewCallbackRegistry
import webcallback.WebViewCallback

/**
 * Opens a URL in a secure web container: the activity class hosts the fragment class (extras
 * `$web_container_*`), which gets the page callback through [WebViewCallbackRegistry].
 */
class WebRouter {
    private var url: String? = null
    /**
     * The defaults are the secure container classes; setTarget replaces both together.
     */
    private var fragmentClass: Class<*> = SecureWebContainerFragment::class.java
    private var activityClass: Class<*> = SecureWebContainerActivity::class.java
    private var countryCode = ""
    private var callback: WebViewCallback? = null

    fun setUrl(url: String) = apply { this.url = url }

    fun setTarget(fragment: Class<*>, activity: Class<*>) = apply { fragmentClass = fragment; activityClass = activity }

    fun setCountryCode(countryCode: String) = apply { this.countryCode = countryCode }

    fun setWebViewCallback(callback: WebViewCallback?) = apply { this.callback = callback }

    fun start(context: Context): Boolean {
        // Only a missing URL returns false. Uri.parse does not check the string, so any non-null
        // text goes ahead.
        val uri = url?.let { Uri.parse(it) } ?: return false
        val intent = Intent(context, activityClass)
            .putExtra("\$web_container_fragment", fragmentClass)
            .putExtra("\$web_container_uri", uri)
            .putExtra("\$web_container_request_code", WebViewCallbackRegistry.register(callback))
            .putExtra("\$web_container_ext_bundle", Bundle().apply { putString(WebContainerRouter.KEY_COUNTRY_CODE, countryCode) })
        // Starting from a non-Activity context needs a new task.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        return true
    }
}
