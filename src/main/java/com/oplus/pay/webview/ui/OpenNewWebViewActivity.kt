/*
 * Hosts a pay page in a WebView whose settings, title, URL and close URL are held by a
 * WebPayViewModel that loadIntent fills from the launch extras. onCreate sets the orientation and
 * layout, loads the intent, then runs initToolbar and initAndLoadPage, which shows the loading
 * dialog, applies the view model's result config to the main WebView and loads payUrl. When that
 * config's webViewType is OPEN_NEW_WEB_VIEW, PopupChromeClient answers window-open requests with a
 * child WebView stacked inside webViewContainer. The child is removed on window close, or when an
 * intercepted URL contains closeUrl. The main and child clients share one loadingDialog, one
 * ViewSwitcher toggled between child 0 and 1, and proceedHttpAuth, while back, toolbar navigation
 * and dialog cancel all end in exitWithCancel.
 */
package com.oplus.pay.webview.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.View
import android.webkit.CookieManager
import android.webkit.HttpAuthHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ViewSwitcher
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import app.dialog2.PayDialogs
import app.webpay.WebPayViewModel
import app.widget.DebouncedClickListener
import cashier3.BuilderCache
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.basic.util.ui.StatusBarUtil
import com.oplus.pay.ui.BaseActivity
import com.oplus.pay.webview.WebViewType
import pay.webview.PayMelvoMexSettings
import ui.util.showProgressWithTips

class OpenNewWebViewActivity : BaseActivity() {

    /**
     * ViewModelProvider scopes the view model to this activity, so the same instance is returned
     * on every access and survives configuration changes.
     */
    private val viewModel by lazy(mode = LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this).get(WebPayViewModel::class.java)
    }
    /**
     * Built on first access; touching outside does not cancel it, but a cancel still reaches
     * exitWithCancel through the listener set in showLoadingDialog.
     */
    private val loadingDialog: AlertDialog by lazy(mode = LazyThreadSafetyMode.NONE) {
        PayDialogs.showProgressDialog(this).apply {
            setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Both stay null until initWebView looks them up; every use goes through a safe call, so
     * earlier calls do nothing.
     */
    private var webView: WebView? = null
    private var webViewContainer: FrameLayout? = null

    /**
     * The returned client opens popup windows as child WebViews; initWebViewConfig installs it
     * only for the OPEN_NEW_WEB_VIEW type.
     */
    private fun createChromeClient(activity: Activity, switcher: ViewSwitcher): WebChromeClient {
        return PopupChromeClient(activity, this@OpenNewWebViewActivity, switcher)
    }

    /**
     * Reading isShowing creates the lazy dialog if it does not exist yet, so calling this before
     * any show is harmless.
     */
    private fun dismissLoadingDialog() {
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
    }

    /**
     * The title is read once here, so viewModel.loadIntent must already have run, as it does in
     * onCreate.
     */
    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.run {
            title = viewModel.title.value
            setDisplayHomeAsUpEnabled(true)
        }
        toolbar.setNavigationOnClickListener(DebouncedClickListener(500L) {
            exitWithCancel()
        })
    }

    /**
     * Copies the config onto the given settings and is used both for the main WebView and for each
     * popup child. Nullable config fields (textZoom, javaScriptCanOpenWindowsAutomatically,
     * supportMultipleWindows, cacheMode) leave the existing setting untouched when null.
     */
    private fun applySettings(webSettings: WebSettings, config: PayMelvoMexSettings) {
        webSettings.apply {

            layoutAlgorithm = config.layoutAlgorithm

            javaScriptEnabled = config.javaScriptEnabled
            domStorageEnabled = config.domStorageEnabled
            databaseEnabled = config.databaseEnabled

            useWideViewPort = config.useWideViewPort
            loadWithOverviewMode = config.loadWithOverviewMode

            builtInZoomControls = config.builtInZoomControls

            blockNetworkLoads = config.blockNetworkLoads

            allowFileAccess = config.allowFileAccess
            allowFileAccessFromFileURLs = config.allowFileAccessFromFileURLs
            allowUniversalAccessFromFileURLs = config.allowUniversalAccessFromFileURLs
            allowContentAccess = config.allowContentAccess

            // Fallback value; it is replaced further down only when config.cacheMode is non-null.
            cacheMode = WebSettings.LOAD_DEFAULT

            mixedContentMode = config.mixedContentMode

            config.textZoom?.let { textZoom = it }

            setSupportZoom(config.supportZoom)

            config.javaScriptCanOpenWindowsAutomatically?.let {
                javaScriptCanOpenWindowsAutomatically = it
            }
            config.supportMultipleWindows?.let { setSupportMultipleWindows(it) }

            config.cacheMode?.let { cacheMode = it }

            // Always targets the activity's main webView, not the WebView that owns webSettings,
            // and is skipped while webView is still null; popups set their own cookie policy in
            // onCreateWindow.
            webView?.let {
                CookieManager.getInstance().setAcceptThirdPartyCookies(
                    it,
                    config.supportThirdPartyCookies
                )
            }

            loadsImagesAutomatically = config.loadsImagesAutomatically
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    private fun initWebView() {
        webViewContainer = findViewById(R.id.fl_layout)
        webView = findViewById(R.id.gash_webview)

        val switcher = findViewById<ViewSwitcher>(R.id.show_pay_vs)

        initWebViewConfig(switcher)
        //适配暗黑模式，仅Android10及以上系统生效
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Force dark is allowed only when webHandler exists and its autoClose is true; a null
            // handler gives false.
            webView?.isForceDarkAllowed = viewModel.webHandler?.autoClose ?: false
        }

        // Tapping this view shows the loading dialog again and reloads the current page;
        // onPageFinished or an error callback dismisses it.
        findViewById<View>(R.id.open_new_error_layout).setOnClickListener(DebouncedClickListener(500L) {
            showLoadingDialog()
            webView?.reload()
        })
        switcher.displayedChild = 0
    }

    /**
     * Client for the main WebView; the switcher is nullable so the same auth path can be shared
     * with PopupViewClient.
     */
    private fun initWebViewClient(switcher: ViewSwitcher?) {
        webView?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                dismissLoadingDialog()
                PayLogUtil.logInfoWithTag(TAG, "onPageFinished$url")
            }

            // Legacy error callback: a null description is reported as an empty string.
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String
            ) {
                dismissLoadingDialog()
                viewModel.reportError(errorCode, description.orEmpty())
                PayLogUtil.logErrorWithTag(TAG, "onReceivedError: errorCode:$errorCode msg: $description    url:$failingUrl",)
            }


            // If proceedHttpAuth handles the challenge, nothing else happens; otherwise loading
            // stops, the view is cleared and switcher child 1 is shown.
            override fun onReceivedHttpAuthRequest(
                view: WebView?,
                handler: HttpAuthHandler?,
                host: String?,
                realm: String?
            ) {
                dismissLoadingDialog()
                if (proceedHttpAuth(view, switcher, handler, host, realm)) {
                    return
                }
                view?.stopLoading()
                view?.clearView()
                switcher?.displayedChild = 1
                PayLogUtil.logInfoWithTag(TAG, "onReceivedHttpAuthRequest$host  realm:$realm")
            }

            // viewModel.interceptUrl decides first; only when it returns false does the default
            // WebViewClient answer. A missing request URL is passed as Uri.EMPTY.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                PayLogUtil.logErrorWithTag(TAG, "shouldOverrideUrlLoading:=====>>>>${request?.url}")
                return viewModel.interceptUrl(
                    this@OpenNewWebViewActivity,
                    request?.url ?: Uri.EMPTY
                ) || super.shouldOverrideUrlLoading(view, request)
            }

            // Unlike the legacy overload, this one only dismisses the dialog and reports nothing
            // to the view model.
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                dismissLoadingDialog()
            }
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    private fun initWebViewConfig(switcher: ViewSwitcher) {
        // With no config in viewModel.result, none of this runs, so no settings, chrome client or
        // WebViewClient are installed.
        viewModel.result.value?.let { config ->

            webView?.settings?.let { webSettings ->
                applySettings(webSettings, config)
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                config.webViewLayerType?.let {
                    webView?.setLayerType(it, null)
                }
            }

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                config.webViewScrollMode?.let { webView?.overScrollMode = it }
            }

            // For other types the WebView keeps its default chrome client and popups are not
            // turned into child views.
            if (WebViewType.OPEN_NEW_WEB_VIEW.value == config.webViewType) {
                webView?.webChromeClient = createChromeClient(this@OpenNewWebViewActivity, switcher)
            }

            // clearCache takes a Boolean; true also removes disk-cached files.
            config.clearCache?.let { webView?.clearCache(it) }

            initWebViewClient(switcher)
        }
    }

    /**
     * A null or empty URL finishes the activity without loading anything; onStop then dismisses
     * the dialog.
     */
    private fun loadWebView(url: String?) {
        when {
            !url.isNullOrEmpty() -> webView?.loadUrl(url)
            else -> {
                PayLogUtil.logErrorWithTag(TAG, "loadWebView error finish")
                finish()
            }
        }
    }

    /**
     * The dialog is shown before setup so it covers configuration and the first load; payUrl is
     * read before initWebView.
     */
    private fun initAndLoadPage() {
        showLoadingDialog()
        val payUrl = viewModel.payUrl.value
        initWebView()
        loadWebView(payUrl)
    }

    /**
     * Reports the back action to the view model with 0 before finishing.
     */
    private fun exitWithCancel() {
        viewModel.handleBack(0)
        finish()
    }

    /**
     * Returns false only when the config's httpAuth is not true, including when there is no
     * config, leaving the caller to show the switcher's child 1. Otherwise it always returns true
     * after either proceeding or cancelling. Stored credentials are used only when the handler
     * allows reuse, the view is non-null and exactly two entries are stored; a stored pair whose
     * password is empty leads to cancel.
     */
    private fun proceedHttpAuth(
        view: WebView?,
        switcher: ViewSwitcher?,
        handler: HttpAuthHandler?,
        host: String?,
        realm: String?
    ): Boolean {
        if (viewModel.result.value?.httpAuth == true) {
            PayLogUtil.logInfoWithTag(TAG, "httpAuth:true")
        } else {
            PayLogUtil.logInfoWithTag(TAG, "httpAuth:false")
            return false
        }
        // Returns the switcher to child 0 before answering the challenge.
        switcher?.displayedChild = 0
        val reuseHttpAuthUsernamePassword = handler?.useHttpAuthUsernamePassword() ?: false
        PayLogUtil.logInfoWithTag(TAG, "reuseHttpAuthUsernamePassword:$reuseHttpAuthUsernamePassword")
        val credential = if (view != null && reuseHttpAuthUsernamePassword) {
            view.getHttpAuthUsernamePassword(host, realm)?.takeIf { it.size == 2 }
        } else {
            null
        }
        val username = credential?.getOrNull(0)
        val password = credential?.getOrNull(1)
        if (!username.isNullOrEmpty() && !password.isNullOrEmpty()) {
            PayLogUtil.logInfoWithTag(TAG, " handler?.proceed:")
            handler?.proceed(username, password)
        } else {
            PayLogUtil.logInfoWithTag(TAG, " handler?.cancel()")
            handler?.cancel()
        }
        return true
    }

    /**
     * The cancel listener is set again on each call; the dialog is not shown once the activity is
     * finishing.
     */
    private fun showLoadingDialog() {
        with(loadingDialog) {
            setOnCancelListener { exitWithCancel() }
            if (!isFinishing) {
                show()
                showProgressWithTips()
            }
        }
    }

    /**
     * Back always exits with cancel and never steps back through the WebView history.
     */
    override fun onBackPressed() {
        exitWithCancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setting the orientation can throw IllegalStateException; it is caught and logged so the
        // rest of onCreate still runs.
        try {
            requestedOrientation = if (DeviceInfoHelper.isTablet()) {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR
            } else {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        } catch (e: IllegalStateException) {
            PayLogUtil.logWarnWithTag(TAG, "Cannot set orientation for translucent activity: ${e.message}")
        }
        setContentView(R.layout.opay_lib_webview_activity_open_new_webview)
        StatusBarUtil.applyStatusBarStyle(this)
        intent?.let {
            // The second argument is true only on a fresh start, not when restoring from a saved
            // state.
            viewModel.loadIntent(it, savedInstanceState == null)
        }
        initToolbar()
        initAndLoadPage()
    }

    override fun onDestroy() {
        super.onDestroy()
        BuilderCache.clear()
    }

    /**
     * Ensures the dialog is not left showing while the activity is in the background.
     */
    override fun onStop() {
        super.onStop()
        dismissLoadingDialog()
    }

    //---------  弹窗  ---------

    internal class PopupChromeClient(
        private val context: Activity,
        private val activity: OpenNewWebViewActivity,
        private val switcher: ViewSwitcher
    ) :
        WebChromeClient() {
        /**
         * Creates a child WebView with the same config, stacks it at full size over the main one,
         * then hands it back through the WebViewTransport in resultMsg; sendToTarget lets the
         * parent WebView load the new window into the child. Returning true reports that the
         * window was created.
         */
        override fun onCreateWindow(
            view: WebView?,
            isDialog: Boolean,
            isUserGesture: Boolean,
            resultMsg: Message?
        ): Boolean {
            val childView = WebView(context)
            val settings = childView.settings
            activity.viewModel.result.value?.let {
                activity.applySettings(settings, it)
                CookieManager.getInstance().setAcceptThirdPartyCookies(childView, it.supportThirdPartyCookies)
            }
            childView.webViewClient = PopupViewClient(activity, childView, switcher)

            childView.layoutParams =
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            activity.webViewContainer?.addView(childView)
            // resultMsg is required to be non-null and its obj must be a WebViewTransport, or this
            // throws.
            val childUrlFlag = resultMsg!!.obj
            val transport = childUrlFlag as WebView.WebViewTransport
            transport.webView = childView
            resultMsg.sendToTarget()
            // Set after the transport is sent so window.close() from the popup page removes this
            // child.
            childView.webChromeClient = PopupCloseChromeClient(activity, childView)
            return true
        }

        /**
         * Client for a popup child: like the main client, but it also shows the loading dialog on
         * every page start and may remove the child on the close URL.
         */
        internal class PopupViewClient(
            private val activity: OpenNewWebViewActivity,
            private val childView: WebView,
            private val switcher: ViewSwitcher?
        ) :
            WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                activity.dismissLoadingDialog()
                PayLogUtil.logInfoWithTag(TAG, "onPageFinished$url")
            }

            /**
             * The dialog shown here is dismissed by onPageFinished or either error callback.
             */
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                activity.showLoadingDialog()
                super.onPageStarted(view, url, favicon)
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String
            ) {
                activity.dismissLoadingDialog()
                activity.viewModel.reportError(errorCode, description.orEmpty())
                PayLogUtil.logErrorWithTag(
                    TAG,
                    "onReceivedError: errorCode:$errorCode msg: $description    url:$failingUrl",
                )
            }

            override fun onReceivedHttpAuthRequest(
                view: WebView?,
                handler: HttpAuthHandler?,
                host: String?,
                realm: String?
            ) {
                activity.dismissLoadingDialog()
                if (activity.proceedHttpAuth(view, switcher, handler, host, realm)) {
                    return
                }
                view?.stopLoading()
                view?.clearView()
                switcher?.displayedChild = 1
                PayLogUtil.logInfoWithTag(TAG, "onReceivedHttpAuthRequest$host  realm:$realm")
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                PayLogUtil.logErrorWithTag(TAG, "shouldOverrideUrlLoading:=====>>>>" + request?.url)
                // When interceptUrl claims the URL, the child is removed if closeUrl is non-empty
                // and contained in the request URL, for example closeUrl "done" inside
                // ".../done?x=1"; the URL is consumed either way.
                return if (activity.viewModel.interceptUrl(
                        activity,
                        request?.url ?: Uri.EMPTY
                    )
                ) {
                    val closeUrl = activity.viewModel.closeUrl.value
                    if ((closeUrl?.isNotEmpty() == true)
                        && (request?.url.toString().contains(closeUrl))
                    ) {
                        PayLogUtil.logErrorWithTag(TAG, "remove webview")
                        activity.webViewContainer?.removeView(childView)
                    }
                    true
                } else {
                    super.shouldOverrideUrlLoading(view, request)
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                activity.dismissLoadingDialog()
            }

        }

        /**
         * Removes its child WebView from the container when the popup page closes its window,
         * uncovering the WebView below it.
         */
        internal class PopupCloseChromeClient(
            private val activity: OpenNewWebViewActivity,
            private val childView: WebView
        ) :
            WebChromeClient() {

            override fun onCloseWindow(window: WebView) {
                super.onCloseWindow(window)
                activity.webViewContainer?.removeView(childView)
            }
        }

    }

    companion object {
        private const val TAG = "OpenNewWebViewActivity"

        /**
         * Packs the extras into the intent that onCreate passes to viewModel.loadIntent;
         * close_webview_url is added only when closeUrl is non-null, and tag is stored with
         * putSerializable.
         */
        fun launch(
            tag: String, activity: Activity,
            title: String,
            paySourceUrl: String,
            closeUrl: String?
        ) {

            val bundle = Bundle().apply {
                putString("title", title)
                putString("payUrl", paySourceUrl)
                closeUrl?.let {
                    putString("key_close_webview_url", it)
                }
                putSerializable("pay_tag", tag)
            }
            Intent(activity, OpenNewWebViewActivity::class.java).let {
                it.putExtras(bundle)
                activity.startActivity(it)
            }
        }
    }
}
