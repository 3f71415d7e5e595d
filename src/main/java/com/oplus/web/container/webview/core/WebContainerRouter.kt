/*
 * A builder that gathers a page's setup into one Session and hands it to a container fragment.
 * loadFragment and start each register that Session in a process-wide map under a new id and pass
 * only the id through the arguments or intent. APIs and callbacks therefore reach the fragment by
 * reference instead of through a Bundle. The fragment looks the session up in onCreate and removes
 * it when it is destroyed for good. A session whose fragment is never created stays in the map.
 */
package com.oplus.web.container.webview.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.heytap.webview.extension.fragment.MelvoMexFragment
import com.oplus.web.container.comunication.jsapi.AbstractJsApi
import interceptor.BaseDeviceHeaderInterceptor
import interceptor.BaseExtraParamsInterceptor
import webcallback.WebViewCallback
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Opens a page in a web container: the activity class hosts the fragment class, which loads the
 * URI with the APIs, header and parameter interceptors and the callback given here.
 */
class WebContainerRouter {

    /**
     * When no URI is set, the fragment loads nothing.
     */
    private var uri: Uri? = null
    /**
     * By default the fragment and host activity are the plain container classes; setContainer
     * replaces both together.
     */
    private var fragmentClass: Class<out WebContainerFragment> = WebContainerFragment::class.java
    private var activityClass: Class<out Activity> = WebContainerActivity::class.java
    /**
     * One Session per router; building twice registers the same object under two ids.
     */
    private val session = Session()
    private var extras: Bundle? = null

    fun setUri(uri: Uri) = apply { this.uri = uri }

    fun setContainer(fragment: Class<out WebContainerFragment>, activity: Class<out Activity>) = apply {
        fragmentClass = fragment
        activityClass = activity
    }

    fun setCountryCode(countryCode: String) = apply { session.countryCode = countryCode }

    fun setInChina(inChina: Boolean) = apply { session.inChina = inChina }

    /**
     * Order matters: when two APIs share product and method, JsApiRegistry.dispatch uses the one
     * added last.
     */
    fun addInterceptor(api: AbstractJsApi) = apply { session.apis.add(api) }

    /**
     * Each fragment merges these headers in the order they were added, so later ones win.
     */
    fun addInterceptor(interceptor: BaseDeviceHeaderInterceptor) = apply { session.headers.add(interceptor) }

    /**
     * Parameters are appended in this order; keys already in the URI are left as they are.
     */
    fun addInterceptor(interceptor: BaseExtraParamsInterceptor) = apply { session.params.add(interceptor) }

    fun setWebViewCallback(callback: WebViewCallback?) = apply { session.callback = callback }

    fun setOfflineEnabled(context: Context, enabled: Boolean) = apply { session.offlineEnabled = enabled }

    /** Only an embedded page (loadFragment) is built here; [start] opens a page of its own. */
    fun setStandalone(standalone: Boolean) = apply { }

    /**
     * Only loadFragment copies these into the fragment arguments; start builds its own bundle
     * without them.
     */
    fun setExtras(extras: Bundle?) = apply { this.extras = extras }

    /** Hands [onLoaded] the arguments of a container fragment for the caller to embed. */
    fun loadFragment(activity: FragmentActivity, onLoaded: (Bundle?) -> Unit) {
        // Registered before onLoaded runs, so the session already exists when the embedded
        // fragment's onCreate looks it up.
        val id = NEXT.incrementAndGet()
        SESSIONS[id] = session
        // Copies the caller's bundle so it is not changed. The router's keys overwrite any extras
        // with the same names.
        onLoaded(Bundle(extras ?: Bundle()).apply {
            putInt(KEY_SESSION, id)
            putString(KEY_COUNTRY_CODE, session.countryCode)
            putParcelable(MelvoMexFragment.KEY_URI, uri)
        })
    }

    fun start(context: Context) {
        // Gets a new id on every call, like loadFragment.
        val id = NEXT.incrementAndGet()
        SESSIONS[id] = session
        val extras = Bundle().apply {
            putInt(KEY_SESSION, id)
            putString(KEY_COUNTRY_CODE, session.countryCode)
        }
        // The fragment class, URI and argument bundle go to the host activity under these keys.
        val intent = Intent(context, activityClass)
            .putExtra("\$melvomex_fragment", fragmentClass)
            .putExtra("\$melvomex_uri", uri)
            .putExtra("\$melvomex_ext_bundle", extras)
        // Starting from a non-Activity context needs a new task.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    /**
     * What a started container gets from its router, kept until the fragment is destroyed.
     */
    class Session {
        /**
         * Empty until setCountryCode is called.
         */
        var countryCode: String = ""
        var inChina: Boolean = false
        var offlineEnabled: Boolean = false
        var callback: WebViewCallback? = null
        val apis = ArrayList<AbstractJsApi>()
        val headers = ArrayList<BaseDeviceHeaderInterceptor>()
        val params = ArrayList<BaseExtraParamsInterceptor>()
    }

    companion object {
        const val KEY_SESSION = "web_container_session"
        const val KEY_COUNTRY_CODE = "web_container_country_code"
        /**
         * Starts at 0 and is incremented before use, so the first id is 1 and 0, the fragment's
         * fallback, never matches a session.
         */
        private val NEXT = AtomicInteger()
        /**
         * A concurrent map, because routers may register while fragments release.
         */
        private val SESSIONS = ConcurrentHashMap<Int, Session>()

        internal fun session(id: Int): Session? = SESSIONS[id]

        internal fun release(id: Int) {
            // Removing an id that is not in the map does nothing.
            SESSIONS.remove(id)
        }
    }
}
