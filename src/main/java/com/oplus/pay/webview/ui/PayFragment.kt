/*
 * Hosts the pay web page in a BaseStyleFragment, taking clients and settings from the
 * WebPayViewModel it shares with its activity. onCreateView inflates the layout and hands the
 * content, loading and web views to the receiver. onConfigWebView then installs the view model's
 * chrome and view clients, falling back to the fragment's own, and copies each non-null setting
 * onto the WebView. The fragment's own view client can stop a page at its start when the settings
 * ask for URL interception and the view model claims the URL.
 */
package com.oplus.pay.webview.ui

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.annotation.Keep
import androidx.lifecycle.ViewModelProvider
import com.heytap.webview.extension.activity.BaseStyleFragment
import com.heytap.webview.extension.activity.DebugMarker
import com.heytap.webview.extension.fragment.FragmentReceiver
import com.heytap.webview.extension.fragment.StatusView
import com.heytap.webview.extension.fragment.MelvoMexViewClient
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import app.webpay.WebPayViewModel
import pay.webview.PayMelvoMexSettings

@DebugMarker
@Keep
internal class PayFragment : BaseStyleFragment() {
    /**
     * 共享的
     */
    private val viewModel by lazy(mode = LazyThreadSafetyMode.NONE) {
        // Scoped to the hosting activity, so fragments in it see the same webHandler;
        // requireActivity throws before attachment, and the lazy is unsynchronized, so first
        // access must come from one thread after attach.
        ViewModelProvider(requireActivity())[WebPayViewModel::class.java]
    }

    override fun onCreateView(
        container: ViewGroup?,
        savedInstanceState: Bundle?,
        receiver: FragmentReceiver
    ) {
        // The inflated view is not returned; initWeb hands it to the receiver as the content view.
        val view: View = LayoutInflater
            .from(requireContext())
            .inflate(R.layout.opay_lib_webview_fragment_pay_wb_layout, container, false)
        initWeb(view, receiver)
        setStatusBarModel(light = true)
    }

    override fun onCreateStateViewAdapter(): StatusView {
        return PayStateViewAdapter(fragment = this)
    }

    override fun onCreateWebViewClient(): MelvoMexViewClient {
        // Used only when the view model's webHandler supplies no view client (see
        // onConfigWebView).
        val melvoMexViewClient: MelvoMexViewClient = object : MelvoMexViewClient(this) {

            override fun onPageStarted(webView: WebView, url: String, bitmap: Bitmap?) {
                // Settings are read again on every page start, so a change in the view model
                // applies to the next navigation.
                val webViewSetting: PayMelvoMexSettings? = viewModel.webHandler?.webSettings
                PayLogUtil.logInfoWithTag(
                    "PayFragment",
                    "onPageStarted:  supportPageStartInterceptUrl:" +
                            webViewSetting?.supportPageStartInterceptUrl + " url:" + url
                )
                // Interception is tried only while the fragment has an activity, settings exist
                // and supportPageStartInterceptUrl is true; interceptUrl receives the activity as
                // its context.
                activity?.run {
                    webViewSetting?.takeIf {
                        it.supportPageStartInterceptUrl
                    }?.let {
                        if (
                            viewModel.interceptUrl(
                                context = this, uri = Uri.parse(url) ?: Uri.EMPTY
                            )
                        ) {
                            // When the URL is claimed, the WebView takes the visibility from the
                            // settings and super.onPageStarted is skipped, so the base client sees
                            // no start for it.
                            webView.visibility = it.visibility
                            return
                        }
                    }
                }
                // Every other case, including a missing activity or settings, goes to the base
                // client.
                super.onPageStarted(webView, url, bitmap)
            }
        }
        return melvoMexViewClient
    }

    private fun initWeb(view: View, receiver: FragmentReceiver) {
        // The loading view and WebView are looked up by id in the inflated layout and registered
        // in one chain with the content view.
        receiver.setContentView(contentView = view)
            .setLoadingView(loadingView = view.findViewById(R.id.loadingLayer))
            .setWebView(webView = view.findViewById(R.id.custom_webview))
    }

    @SuppressLint("ObsoleteSdkInt")
    override fun onConfigWebView(webView: WebView) {
        // Clients are set before the settings check, so they are installed on both the settings
        // path and the fallback path.
        webView.webChromeClient =
            viewModel.webHandler?.chromeClient ?: onCreateWebChromeClient()
        webView.webViewClient = viewModel.webHandler?.viewClient ?: onCreateWebViewClient()
        val webViewSetting: PayMelvoMexSettings =
            viewModel.webHandler?.webSettings ?: run {
                // Without view model settings the base configuration runs and nothing below
                // applies; with settings the base configuration is not run at all.
                super.onConfigWebView(webView)
                return
            }
        // Every setting is nullable and copied only when non-null, so textZoom 120 sets 120 while
        // a null textZoom leaves the WebView's current value.
        webView.settings.let { webViewClientSetting: WebSettings ->
            webViewSetting.layoutAlgorithm?.let {
                webViewClientSetting.layoutAlgorithm = it
            }
            webViewSetting.javaScriptEnabled?.let {
                webViewClientSetting.javaScriptEnabled = it
            }
            webViewSetting.domStorageEnabled?.let {
                webViewClientSetting.domStorageEnabled = it
            }
            webViewSetting.databaseEnabled?.let {
                webViewClientSetting.databaseEnabled = it
            }
            webViewSetting.useWideViewPort?.let {
                webViewClientSetting.useWideViewPort = it
            }
            webViewSetting.loadWithOverviewMode?.let {
                webViewClientSetting.loadWithOverviewMode = it
            }
            webViewSetting.builtInZoomControls?.let {
                webViewClientSetting.builtInZoomControls = it
            }
            webViewSetting.blockNetworkLoads?.let {
                webViewClientSetting.blockNetworkLoads = it
            }
            webViewSetting.allowFileAccess?.let {
                webViewClientSetting.allowFileAccess = it
            }
            webViewSetting.allowFileAccessFromFileURLs?.let {
                webViewClientSetting.allowFileAccessFromFileURLs = it
            }
            webViewSetting.allowUniversalAccessFromFileURLs?.let {
                webViewClientSetting.allowUniversalAccessFromFileURLs = it
            }
            webViewSetting.allowContentAccess?.let {
                webViewClientSetting.allowContentAccess = it
            }
            webViewSetting.mixedContentMode?.let {
                webViewClientSetting.mixedContentMode = it
            }
            webViewSetting.textZoom?.let {
                webViewClientSetting.textZoom = it
            }
            webViewSetting.supportZoom?.let {
                webViewClientSetting.setSupportZoom(it)
            }
            webViewSetting.javaScriptCanOpenWindowsAutomatically?.let {
                webViewClientSetting.javaScriptCanOpenWindowsAutomatically = it
            }
            webViewSetting.supportMultipleWindows?.let {
                webViewClientSetting.setSupportMultipleWindows(it)
            }
            webViewSetting.cacheMode?.let {
                webViewClientSetting.cacheMode = it
            }
            // The layer type is applied only from API 19.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webViewSetting.webViewLayerType?.let {
                    webView.setLayerType(it, null)
                }
            }
            // The overscroll mode is applied only above API 10.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                webViewSetting.webViewScrollMode?.let {
                    webView.overScrollMode = it
                }
            }
            // Set after the client chosen at the top, so a chrome client in the settings replaces
            // the view model's or the fragment's one.
            webViewSetting.webChromeClient?.let {
                webView.webChromeClient = it
            }
            // true also deletes disk cache files; false clears only the in-memory cache.
            webViewSetting.clearCache?.let {
                webView.clearCache(it)
            }
        }
        // Force dark is allowed only from API 29, taken from webHandler.autoClose and false when
        // there is no handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            webView.isForceDarkAllowed = viewModel.webHandler?.autoClose ?: false
        }
    }

    companion object {

        private const val TAG = "PayFragment"
    }
}
