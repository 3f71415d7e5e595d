/*
 * Builds the payment web screen. onCreateView inflates a layout, configures its WebView, hands the
 * views to the FragmentReceiver and shows a loading view. The client from onCreateWebViewClient
 * hides that view on page finish, error or SSL error, and shows it again on page start, through
 * the companion helpers. onReceivedTitle sets up a toolbar whose back arrow walks the WebView
 * history before finishing the activity. Every method first consults PatchProxy and returns early
 * when the call is reported as supported.
 */
package com.oplus.pay.ui.web

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.net.http.SslError
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.widget.DebouncedClickListener
import com.heytap.webview.extension.fragment.FragmentReceiver
import com.heytap.webview.extension.fragment.MelvoMexViewClient
import com.heytap.webview.extension.fragment.MelvoMexFragment
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil

/**
 * Fragment hosting a WebView, showing a loading layer while a page is loading.
 */
class PayMelvoMexFragment : MelvoMexFragment() {

    /**
     * These static helpers let the anonymous client and the click listener reach private members.
     * Their PatchProxy checks pass null in place of an instance.
     */
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null


        internal fun onPageLoadStarted(it: PayMelvoMexFragment) {
            if (PatchProxy.proxy(arrayOf<Any>(it), null, changeQuickRedirect, true, 19874,
                            arrayOf<Class<*>>(PayMelvoMexFragment::class.java), Void.TYPE).isSupported) {
                return
            }
            it.showLoading()
        }

        /**
         * Reached from onPageFinished, onReceivedError and onReceivedSslError.
         */
        internal fun onPageLoadFinished(it: PayMelvoMexFragment) {
            if (PatchProxy.proxy(arrayOf<Any>(it), null, changeQuickRedirect, true, 19875,
                            arrayOf<Class<*>>(PayMelvoMexFragment::class.java), Void.TYPE).isSupported) {
                return
            }
            it.showContent()
        }

        /**
         * Returns null before onCreateView and after onDestroy, which the back arrow treats as
         * having no history.
         */
        internal fun getWebView(it: PayMelvoMexFragment): WebView? {
            return it.webView
        }
    }

    /**
     * Null until onCreateView, so showLoading and showContent do nothing if called earlier.
     */
    private var loadingView: RelativeLayout? = null
    private var rootLayout: LinearLayout? = null
    /**
     * Kept so onDestroy can release it and the back arrow can query its history.
     */
    private var webView: WebView? = null

    /**
     * Called on finish, errors and onStop, so the loading view cannot outlive a stopped load;
     * showLoading never hides rootLayout.
     */
    private fun showContent() {
        if (PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 19869, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            return
        }
        loadingView?.visibility = View.GONE
        rootLayout?.visibility = View.VISIBLE
    }

    private fun showLoading() {
        if (PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 19868, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            return
        }
        loadingView?.visibility = View.VISIBLE
    }

    @SuppressLint("SetJavaScriptEnabled", "ResourceType")
    override fun onCreateView(container: ViewGroup?, savedInstanceState: Bundle?,
            receiver: FragmentReceiver) {
        if (PatchProxy.proxy(arrayOf<Any?>(container, savedInstanceState, receiver), this,
                        changeQuickRedirect, false, 19867, arrayOf<Class<*>>(ViewGroup::class.java, Bundle::class.java, FragmentReceiver::class.java),
                        Void.TYPE).isSupported) {
            return
        }
        // container!! throws if the host passes no container. Inflating with a null parent leaves
        // the root's layout attributes unapplied.
        val rootView: View = LayoutInflater.from(container!!.context).inflate(R.layout.opay_lib_ui_fragment_webview, null)
        setWebViewSaveInstanceState(false)
        loadingView = rootView.findViewById(R.id.opay_paysub_subscription_loading_view)
        rootLayout = rootView.findViewById(R.id.list_root)
        this.webView = rootView.findViewById(R.id.custom_webview)
        webView?.clearCache(true)
        webView?.let {
            it.setBackgroundColor(Color.TRANSPARENT) //set background transparent
            it.overScrollMode = View.OVER_SCROLL_NEVER // 取消滚动条出现时的回弹现象
            it.settings?.apply {
                this.javaScriptEnabled = true // js默认没有打开，因此需要手动开启
                this.useWideViewPort = true // 使用宽视口
                this.loadWithOverviewMode = true // 设置网页自适应屏幕大小
                // Along with clearCache above, pages are fetched from the network instead of being
                // reused from the cache.
                this.cacheMode = WebSettings.LOAD_NO_CACHE
                this.domStorageEnabled = true // 开启 DOM storage 功能
                // Pages cannot reach local files or content providers through the WebView.
                this.allowFileAccess = false
                this.allowContentAccess = false
                // Fixes text zoom at 100 so the system font size does not rescale page text.
                this.setTextZoom(100)
            }
        }
        val statusLayer = rootView.findViewById<FrameLayout>(R.id.loadingLayer)
        // webView!! throws if the layout lacks custom_webview.
        receiver.setContentView(rootView).setStatusLayer(statusLayer).setWebView(webView!!)
        // Stays visible until the first finish, error or SSL callback, or onStop.
        showLoading()
    }

    override fun onCreateWebViewClient(): MelvoMexViewClient {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 19873,
                arrayOf<Class<*>>(), MelvoMexViewClient::class.java)
        if (result.isSupported) {
            return result.result as MelvoMexViewClient
        }
        val webViewClient =
                object : MelvoMexViewClient(this) {
                    override fun onReceivedSslError(webView: WebView, handler: SslErrorHandler,
                            error: SslError) {
                        if (PatchProxy.proxy(arrayOf(webView, handler, error), this, changeQuickRedirect, false, 19879, arrayOf<Class<*>>(WebView::class.java,
                                        SslErrorHandler::class.java, SslError::class.java), Void.TYPE).isSupported) {
                            return
                        }
                        // The base class decides whether to proceed or cancel. The loading view is
                        // hidden in either case.
                        super.onReceivedSslError(webView, handler, error)
                        onPageLoadFinished(this@PayMelvoMexFragment)
                    }

                    override fun onPageStarted(webView: WebView, url: String, favicon: Bitmap?) {
                        if (PatchProxy.proxy(arrayOf(webView, url, favicon), this, changeQuickRedirect, false, 19876, arrayOf<Class<*>>(WebView::class.java,
                                        String::class.java, Bitmap::class.java), Void.TYPE).isSupported) {
                            return
                        }
                        // Runs before super so the loading view is up for each page start the
                        // client reports.
                        onPageLoadStarted(this@PayMelvoMexFragment)
                        super.onPageStarted(webView, url, favicon)
                    }

                    override fun onPageFinished(webView: WebView, url: String) {
                        if (PatchProxy.proxy(arrayOf(webView, url), this, changeQuickRedirect, false, 19877, arrayOf<Class<*>>(WebView::class.java,
                                        String::class.java), Void.TYPE).isSupported) {
                            return
                        }
                        super.onPageFinished(webView, url)
                        onPageLoadFinished(this@PayMelvoMexFragment)
                    }

                    override fun onReceivedError(webView: WebView, errorCode: Int, description: String,
                            failingUrl: String) {
                        if (PatchProxy.proxy(arrayOf(webView, errorCode, description, failingUrl), this, changeQuickRedirect, false, 19878, arrayOf<Class<*>>(WebView::class.java,
                                        Int::class.java, String::class.java, String::class.java), Void.TYPE).isSupported) {
                            return
                        }
                        super.onReceivedError(webView, errorCode, description, failingUrl)
                        // Errors also end loading, so the loading view is hidden and does not stay
                        // over the page.
                        onPageLoadFinished(this@PayMelvoMexFragment)
                    }
                }
        return webViewClient
    }

    /**
     * After super, the WebView is destroyed and nulled. From then on getWebView returns null and
     * the back arrow finishes the activity.
     */
    override fun onDestroy() {
        if (PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 19871, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            return
        }
        super.onDestroy()
        webView?.destroy()
        webView?.removeAllViews()
        webView = null
    }

    /**
     * Shows or hides the title bar depending on the "key_is_show_title" argument and the received title.
     */
    override fun onReceivedTitle(title: String?) {
        if (PatchProxy.proxy(arrayOf<Any?>(title), this, changeQuickRedirect, false, 19872,
                        arrayOf<Class<*>>(String::class.java), Void.TYPE).isSupported) {
            return
        }
        // If the view is gone or lacks an id, the matching visibility change is skipped.
        val layout_title: LinearLayout? = view?.findViewById(R.id.layout_title)
        val arguments = getArguments()
        // A bundle without the key reads false and hides the bar. A null bundle skips this branch
        // and shows the title.
        if (arguments != null && !arguments.getBoolean("key_is_show_title")) {
            layout_title?.visibility = View.GONE
            val fragmentRootView: LinearLayout? = view?.findViewById(R.id.fragment_webview_parent)
            // Without fitsSystemWindows, content can extend under the system bars once the bar is
            // hidden.
            fragmentRootView?.fitsSystemWindows = false
            return
        }

        // 标题为网址时不显示
        if (!TextUtils.isEmpty(title) && (title != null && title.contains(".com"))) {
            return
        }

        layout_title?.visibility = View.VISIBLE
        // Only an AppCompatActivity host gets the toolbar as its action bar, with a title and an
        // up arrow. The listener is set on any host.
        view?.findViewById<Toolbar>(R.id.toolbar)?.also {
            (activity as? AppCompatActivity)?.setSupportActionBar(it)
            (activity as? AppCompatActivity)?.supportActionBar?.setTitle(title)
            (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            it.setNavigationOnClickListener(DebouncedClickListener(500) {
                if (PatchProxy.proxy(arrayOf<Any>(it), this, changeQuickRedirect, false,
                                19880, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                    return@DebouncedClickListener
                }
                val webView = getWebView(this@PayMelvoMexFragment)
                // Steps back through the WebView history first. The activity finishes only when
                // there is no history or the WebView is destroyed.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack()
                } else {
                    PayLogUtil.d("canGoBack false  finish activity")
                    activity?.finish()
                }
            })
        }
    }

    /**
     * Hides the loading view when the fragment stops, so a load cut off in the background does not
     * leave it showing.
     */
    override fun onStop() {
        if (PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 19870, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            return
        }
        super.onStop()
        showContent()
    }

}
