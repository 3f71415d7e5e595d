/*
 * Hosts one web page in a fragment. Subclasses supply their views through a FragmentReceiver, and
 * the fragment configures the WebView, attaches the JS bridge and loads the URI from its arguments
 * unless saved state restores the page. Each page call on the bridge runs on the WebView's thread.
 * It is matched first to an @JsApi method of the fragment's class and then to a registered
 * executor, and it is answered by evaluating the result function in the page. The WebView is
 * destroyed with the view, so its field is null outside the view's lifetime.
 */
package com.heytap.webview.extension.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.heytap.webview.extension.jsapi.ApiArguments
import com.heytap.webview.extension.jsapi.ApiCallback
import com.heytap.webview.extension.jsapi.FragmentInterface
import com.heytap.webview.extension.jsapi.JsApi
import com.heytap.webview.extension.jsapi.JsApiRegister
import org.json.JSONObject

/**
 * Base of the web pages shown by the web activities (AbstractMelvoMexActivity stacks them). Its
 * arguments carry the page URI ([KEY_URI]) and the caller's extra bundle. Subclasses build their
 * views in onCreateView(container, savedInstanceState, receiver); the page calls JS APIs through
 * [BRIDGE] (`MelvoMexJsApi.invoke(name, argsJson, callbackId)`): a method of this fragment marked
 * @JsApi(method = name), or a registered common API ("common.close", [JsApiRegister]); the answer
 * comes back as `window.onMelvoMexResult(callbackId, {"code", "msg", "data"})`.
 */
open class MelvoMexFragment : Fragment(), FragmentInterface {

    /**
     * When true, the WebView's history is saved into and restored from the fragment's state bundle
     * instead of the URI being reloaded.
     */
    private var webViewSaveInstanceState = true
    private var pageWebView: WebView? = null
    private var loadingView: View? = null

    var statusView: StatusView? = null
        private set

    /**
     * The page this fragment was built for.
     */
    val uri: Uri?
        get() = arguments?.getParcelable(KEY_URI)

    fun setWebViewSaveInstanceState(save: Boolean) {
        webViewSaveInstanceState = save
    }

    /**
     * Builds the page's views into [receiver]; the default is a bare WebView.
     */
    open fun onCreateView(container: ViewGroup?, savedInstanceState: Bundle?, receiver: FragmentReceiver) {
        receiver.setWebView(WebView(requireContext()))
    }

    open fun onCreateStateViewAdapter(): StatusView? = null

    open fun onCreateWebViewClient(): MelvoMexViewClient = MelvoMexViewClient(this)

    open fun onCreateWebChromeClient(): WebChromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView, title: String?) {
            onReceivedTitle(title)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    open fun onConfigWebView(webView: WebView) {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = onCreateWebViewClient()
        webView.webChromeClient = onCreateWebChromeClient()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val receiver = FragmentReceiver()
        onCreateView(container, savedInstanceState, receiver)
        val webView = receiver.webView
        loadingView = receiver.loadingView
        if (webView != null) {
            pageWebView = webView
            onConfigWebView(webView)
            // The interface is added before onViewCreated starts the first load, so the page sees
            // the bridge object.
            webView.addJavascriptInterface(ApiBridge(webView), BRIDGE)
        }
        statusView = onCreateStateViewAdapter()
        // Without a content view, the WebView itself becomes the fragment's view. With neither,
        // the fragment has no view and onViewCreated is not called.
        return receiver.contentView ?: webView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val webView = pageWebView ?: return
        // restoreState returns null when the bundle holds no WebView state, so in that case the
        // page loads from the URI as on first creation.
        if (savedInstanceState != null && webViewSaveInstanceState && webView.restoreState(savedInstanceState) != null) return
        uri?.let { webView.loadUrl(it.toString()) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (webViewSaveInstanceState) pageWebView?.saveState(outState)
    }

    override fun onDestroyView() {
        pageWebView?.destroy()
        pageWebView = null
        super.onDestroyView()
    }

    /**
     * Returns the WebView only when it is of the requested type; for example, asking for a
     * subclass type gives null when the default plain WebView was built.
     */
    fun <T : WebView> getWebView(type: Class<T>): T? = pageWebView?.let { if (type.isInstance(it)) type.cast(it) else null }

    internal fun showLoading(show: Boolean) {
        loadingView?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Goes back in the page's history; false when there is none.
     */
    open fun goBack(): Boolean {
        val webView = pageWebView ?: return false
        if (!webView.canGoBack()) return false
        webView.goBack()
        return true
    }

    open fun onReceivedTitle(title: String?) {}

    /**
     * Runs the page's call of [name]: this fragment's @JsApi method first, then the common API.
     */
    fun invokeJsApi(name: String, arguments: ApiArguments, callback: ApiCallback) {
        // Scans public methods, inherited ones included, for the first whose @JsApi method equals
        // the name, and calls it with exactly the arguments and the callback.
        val method = javaClass.methods.firstOrNull { it.getAnnotation(JsApi::class.java)?.method == name }
        if (method != null) {
            method.invoke(this, arguments, callback)
            return
        }
        val executor = JsApiRegister.getJsApiExecutor(name)
        if (executor == null) {
            callback.error(CODE_NOT_FOUND, "no such api: $name")
            return
        }
        executor.getDeclaredConstructor().newInstance().handle(this, arguments, callback)
    }

    private inner class ApiBridge(private val webView: WebView) {
        @JavascriptInterface
        fun invoke(name: String, args: String?, callbackId: String?) {
            // JavascriptInterface calls arrive on a background thread while the WebView must be
            // used on its own thread, so the work is posted to it.
            webView.post {
                val callback = object : ApiCallback() {
                    override fun onResult(result: JSONObject) {
                        // quote turns the id into a JS string literal, for example abc into "abc",
                        // and turns a missing id into an empty string. The guard in the script
                        // skips pages that define no result function.
                        val id = JSONObject.quote(callbackId ?: "")
                        webView.post { webView.evaluateJavascript("window.$RESULT && window.$RESULT($id, $result)", null) }
                    }
                }
                // Missing or malformed argument text becomes an empty object instead of failing
                // the call.
                val json = runCatching { JSONObject(args ?: "{}") }.getOrElse { JSONObject() }
                try {
                    invokeJsApi(name, ApiArguments(json), callback)
                } catch (e: Exception) {
                    // Reflective calls wrap the method's exception, so the cause's message is
                    // reported when there is one.
                    callback.error(CODE_FAILED, (e.cause ?: e).message)
                }
            }
        }
    }

    class Builder {
        private var uri: Uri? = null
        private val arguments = Bundle()

        fun uri(uri: Uri?) = apply { this.uri = uri }

        fun setUri(uri: Uri?) = uri(uri)

        fun withUri(uri: Uri?) = uri(uri)

        fun extBundle(bundle: Bundle?) = apply { bundle?.let { arguments.putAll(it) } }

        fun withArguments(bundle: Bundle?) = extBundle(bundle)

        fun build(context: Context, fragmentClass: Class<*>): MelvoMexFragment {
            val activity = context as? FragmentActivity
            // A FragmentActivity's fragment factory is used so that custom factories apply; other
            // contexts fall back to the class's no-argument constructor.
            val fragment = (activity?.supportFragmentManager?.fragmentFactory
                ?.instantiate(fragmentClass.classLoader!!, fragmentClass.name)
                ?: fragmentClass.getDeclaredConstructor().newInstance()) as MelvoMexFragment
            // The extra bundle is copied, so later changes to the builder do not reach a fragment
            // that was already built.
            fragment.arguments = Bundle(arguments).apply { putParcelable(KEY_URI, uri) }
            return fragment
        }
    }

    companion object {
        const val KEY_URI = "\$melvomex_uri"
        const val BRIDGE = "MelvoMexJsApi"
        const val RESULT = "onMelvoMexResult"
        const val CODE_FAILED = 1
        const val CODE_NOT_FOUND = 3
    }
}
