/*
 * A fragment that hosts one web page whose setup comes from a WebContainerRouter session, found by
 * the id in its arguments during onCreate. The final onCreateView asks subclasses for their views
 * through a WebViewReceiver, puts the WebView under the state overlays and creates the
 * StateViewAdapter. onViewCreated then connects back presses, page events, the session's callback
 * and JS APIs, and loads the URI with the extra query parameters and headers. The WebView is
 * destroyed with the view, and the session is released on a real destroy but kept across
 * configuration changes.
 */
package com.oplus.web.container.webview.core

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import com.heytap.webview.extension.fragment.MelvoMexFragment
import js.JsBridgeWebView
import jsbridge.JsApiRequest
import viewmodel.BackPressViewModel
import webcallback.WebViewCallback

/**
 * The web container page: builds its WebView (onCreateView with a [WebViewReceiver]), loads the
 * URI with the router's parameters and headers, answers the page's JS API calls and drives the
 * [StateViewAdapter] from the page's events.
 */
open class WebContainerFragment : MelvoMexFragment(), JsApiRequest {

    /**
     * Owned by this fragment: set in onCreateView, destroyed and cleared in onDestroyView.
     */
    private var containerWebView: JsBridgeWebView? = null

    /**
     * Null before onCreateView and after onDestroyView.
     */
    val webView: JsBridgeWebView?
        get() = containerWebView
    private var stateView: StateViewAdapter? = null
    private var session: WebContainerRouter.Session? = null

    /**
     * Gives the WebView's current URL, or the argument URI before anything has loaded or when
     * there is no WebView.
     */
    override fun getPageUrl(): String? = containerWebView?.url ?: uri?.toString()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing id falls back to 0, which the router never hands out, so the session is null.
        // The page then runs with no callback, APIs, parameters or headers.
        session = WebContainerRouter.session(arguments?.getInt(WebContainerRouter.KEY_SESSION) ?: 0)
    }

    /**
     * Builds the page's views into [holder]; the default is a bare WebView.
     */
    open fun onCreateView(container: ViewGroup?, savedInstanceState: Bundle?, holder: WebViewReceiver) {
        holder.setWebView(JsBridgeWebView(requireContext()))
    }

    override fun onCreateStateViewAdapter(): StateViewAdapter? = null

    /**
     * Final: subclasses build their views through the three-argument overload instead.
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val holder = WebViewReceiver()
        onCreateView(container, savedInstanceState, holder)
        // Falls back to a plain WebView when the subclass gave none.
        val webView = holder.webView ?: JsBridgeWebView(requireContext())
        containerWebView = webView
        // A missing or non-ViewGroup content view is replaced by a new FrameLayout.
        val root = holder.contentView as? ViewGroup ?: FrameLayout(requireContext())
        // Skipped when the subclass already put the WebView into its own layout. Otherwise it goes
        // in at index 0, so the overlays added afterwards stay above it.
        if (webView.parent == null) {
            root.addView(webView, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        // Created only after the root is complete, so the adapter can add its views on top. The
        // default adapter is null, which leaves no overlay.
        stateView = onCreateStateViewAdapter()
        stateView?.onCreate(root, savedInstanceState)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val host = requireActivity()
        // Scoped to the activity, so a back press the activity posts reaches this fragment.
        val backPress = ViewModelProvider(host)[BackPressViewModel::class.java].backPressed
        backPress.observe(viewLifecycleOwner) { pressed ->
            if (pressed == true) {
                // Reset before it is handled, so a single press is acted on once even if the
                // observer fires again.
                backPress.value = false
                // WebView history comes first. Only when there is nothing to go back to is the
                // activity's own back run, and only if the host is a WebContainerActivity.
                if (!goBack()) (host as? WebContainerActivity)?.performSuperBackPress()
            }
        }
        val webView = containerWebView ?: return
        webView.setContainerCallback(PageEvents())
        webView.setWebViewCallback(session?.callback)
        // The fragment itself is the request object the APIs receive, giving them the page URL and
        // lifecycle.
        webView.attachJsApis(this, session?.apis.orEmpty())
        // Without a URI the WebView is wired up but nothing is loaded.
        val target = uri ?: return
        webView.loadUrl(withExtraParams(target).toString(), deviceHeaders())
    }

    private fun withExtraParams(uri: Uri): Uri {
        // Entries are gathered from every interceptor in the order they were added.
        val extra = session?.params.orEmpty().flatMap { it.getExtraParams(context).entries }
        // Opaque URIs such as mailto: have no query part to extend.
        if (extra.isEmpty() || uri.isOpaque) return uri
        val builder = uri.buildUpon()
        for ((key, value) in extra) {
            if (uri.getQueryParameter(key) == null) builder.appendQueryParameter(key, value)
        }
        return builder.build()
    }

    private fun deviceHeaders(): Map<String, String> =
        session?.headers.orEmpty().fold(HashMap()) { all, it -> all.apply { putAll(it.headers(context)) } }

    override fun goBack(): Boolean {
        val webView = containerWebView ?: return false
        // Returns false when there is no history, so the caller handles the back press instead.
        if (!webView.canGoBack()) return false
        webView.goBack()
        return true
    }

    override fun onResume() {
        super.onResume()
        stateView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        stateView?.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        stateView?.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        containerWebView?.destroy()
        // Cleared so the webView getter and getPageUrl stop using a destroyed view.
        containerWebView = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        stateView?.onDestroy()
        // Kept during a configuration change, so the recreated fragment finds its session again
        // under the same id.
        if (activity?.isChangingConfigurations != true) {
            WebContainerRouter.release(arguments?.getInt(WebContainerRouter.KEY_SESSION) ?: 0)
        }
        super.onDestroy()
    }

    /**
     * Forwards the WebView's events to the state adapter, and its title to the fragment's
     * onReceivedTitle.
     */
    private inner class PageEvents : WebViewCallback {
        override fun onPageStarted(webView: JsBridgeWebView, url: String, favicon: Bitmap?) {
            stateView?.onPageStarted()
        }

        override fun onPageFinished(webView: JsBridgeWebView, url: String) {
            stateView?.onPageFinished()
        }

        override fun onProgressChanged(webView: JsBridgeWebView, progress: Int) {
            stateView?.onProgressChanged(progress)
        }

        override fun onReceivedError(webView: JsBridgeWebView, errorCode: Int, description: String, failingUrl: String, isMainFrame: Boolean) {
            stateView?.onReceivedError(errorCode, description, isMainFrame)
        }

        override fun onReceivedTitle(webView: JsBridgeWebView, title: String?) {
            this@WebContainerFragment.onReceivedTitle(title)
        }
    }
}
