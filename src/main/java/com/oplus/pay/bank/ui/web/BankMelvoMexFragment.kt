/*
 * Hosts a web page for adding a bank card and turns the page's outcome into a local broadcast,
 * then closes the hosting activity. onCreateView builds and configures the WebView, reads the
 * action, front URL and token from the fragment arguments, and hands the views to the receiver.
 * The web view client watches each navigation for the front URL, parses a JSON object embedded in
 * it, and reports success or cancel through notifyResult. Load errors, SSL errors and backing out
 * with no web history all report a cancel. notifyResult depends on the actionUrl and processToken
 * fields, so the arguments must be read before any result is sent.
 */
package com.oplus.pay.bank.ui.web

import android.annotation.SuppressLint
import android.content.Intent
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
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.heytap.webview.extension.fragment.FragmentReceiver
import com.heytap.webview.extension.fragment.MelvoMexViewClient
import com.heytap.webview.extension.fragment.MelvoMexFragment
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import org.json.JSONObject
import app.widget.DebouncedClickListener
import java.net.URLDecoder

/**
 * 绑卡网页，结果通过本地广播通知调用方
 */
class BankMelvoMexFragment : MelvoMexFragment() {

    /**
     * Set to null in onDestroy, and every later use goes through ?., so callbacks that arrive
     * afterwards do nothing.
     */
    private var webView: WebView? = null
    /**
     * Used as the broadcast action in notifyResult, so the listening receiver must register for
     * this exact string.
     */
    private var actionUrl: String? = null
    /**
     * URL the web flow navigates to when it ends; while it is empty, no navigation is intercepted.
     */
    private var frontUrl: String? = null
    /**
     * Sent back as subscriber_unique_identifier so the receiver can match the result to its
     * request.
     */
    private var processToken: String? = null
    private var loadingView: RelativeLayout? = null
    private var listRoot: LinearLayout? = null

    @SuppressLint("SetJavaScriptEnabled", "ResourceType")
    override fun onCreateView(container: ViewGroup?, savedInstanceState: Bundle?, rebindReceiver: FragmentReceiver) {
        // The layout is inflated without a parent and attached later through rebindReceiver.root;
        // the !! throws if container is null.
        val webContentView = LayoutInflater.from(container!!.context).inflate(R.layout.opay_lib_ui_fragment_webview, null)
        setWebViewSaveInstanceState(false)
        loadingView = webContentView.findViewById(R.id.opay_paysub_subscription_loading_view)
        listRoot = webContentView.findViewById(R.id.list_root)
        webView = webContentView.findViewById(R.id.custom_webview)
        // Together with LOAD_NO_CACHE below, this makes each page load fetch fresh content.
        webView?.clearCache(true)
        webView?.setBackgroundColor(Color.TRANSPARENT)
        webView?.overScrollMode = View.OVER_SCROLL_NEVER
        webView?.settings?.apply {
            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            cacheMode = WebSettings.LOAD_NO_CACHE
            domStorageEnabled = true
            // 禁止WebView通过file地址访问h5页面的本地的资源
            allowFileAccess = false
            // 禁止WebView通过Content URL方式访问其它ContentProvider提供的数据
            allowContentAccess = false
            // Fixes text scaling at 100% so the system font size does not change the page layout.
            textZoom = 100
        }

        // Read here so notifyResult has its action and token even if onReceivedTitle never runs.
        actionUrl = arguments?.getString("key_action_url")
        frontUrl = arguments?.getString("key_front_url")
        processToken = arguments?.getString("key_process_token")

        val loadingGroup = webContentView.findViewById<FrameLayout>(R.id.loadingLayer)
        // The !! throws if the layout has no custom_webview.
        rebindReceiver.root(webContentView).statusLayer(loadingGroup).webView(webView!!)

        showLoading()
        // Bound to viewLifecycleOwner so it is removed with the view; back first walks the web
        // history and reports a cancel only when none is left.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (webView?.canGoBack() == true) webView?.goBack() else notifyResult(true)
            }
        })
    }

    override fun onCreateWebViewClient(): MelvoMexViewClient {
        return object : MelvoMexViewClient(this) {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                showLoading()
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                hideLoading()
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                super.shouldOverrideUrlLoading(view, url)
                //URLDecoder.decode 这个方法解码
                val originUrl: String? = URLDecoder.decode(url) //原始链接
                PayLogUtil.logDebugWithTag("AddBankCard", "shouldOverrideUrlLoading url=$originUrl")
                PayLogUtil.logDebugWithTag("AddBankCard", "shouldOverrideUrlLoading url=$frontUrl")
                //前台页面Url存在，并且传进来的url包含了前台页面
                if (!TextUtils.isEmpty(frontUrl)) {
                    // This is a substring match, so the front URL still matches when it carries a
                    // query string or fragment.
                    if (originUrl != null && originUrl.contains(frontUrl!!)) {
                        var status = ""
                        var msg = ""
                        val start = originUrl.indexOf("{")
                        val end = originUrl.indexOf("}")
                        if (start in 1 until end) {
                            val bodyData: String = originUrl.substring(start, end + 1)
                            if (!bodyData.isNullOrEmpty()) {
                                try {
                                    val resultObj = JSONObject(bodyData)
                                    status = resultObj.optString("code")
                                    msg = resultObj.optString("msg")
                                    // Only this exact code counts as success; any other value,
                                    // including a missing code (optString returns ""), reports a
                                    // cancel.
                                    if (status == "0000000000") {
                                        // 绑卡成功，走桥接消费方法
                                        notifyResult(false)
                                    } else {
                                        // 回退，走取消消费方法
                                        notifyResult(true)
                                    }
                                } catch (e: Exception) {
                                    notifyResult(true)
                                }
                            }
                        } else {
                            notifyResult(true)
                        }
                        // Returning true stops the WebView from loading the front URL itself; any
                        // other URL falls through to false and loads normally.
                        return true
                    }
                }
                return false
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                hideLoading()
                // Any load error reported here ends the flow as a cancel.
                notifyResult(true)
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                super.onReceivedSslError(view, handler, error)
                // 证书问题后，暂直接关闭页面，并且消费取消广播
                hideLoading()
                notifyResult(true)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        webView?.apply {
            destroy()
            removeAllViews()
        }
        webView = null
    }

    override fun onReceivedTitle(title: String?) {
        val statusBar = view?.findViewById<View>(R.id.layout_title) as LinearLayout?

        actionUrl = arguments?.getString("key_action_url")
        frontUrl = arguments?.getString("key_front_url")
        processToken = arguments?.getString("key_process_token")

        // getBoolean returns false for a missing key, so the title bar shows only when the flag is
        // true or there are no arguments at all.
        if (arguments?.getBoolean("key_is_show_title") != false) {
            //显示标题栏
            statusBar?.visibility = View.VISIBLE
            val toolbar = view?.findViewById<View>(R.id.toolbar) as Toolbar?
            if (toolbar != null) {
                if (activity is AppCompatActivity) {
                    (activity as AppCompatActivity?)?.setSupportActionBar(toolbar)
                }

                (activity as? AppCompatActivity)?.supportActionBar?.apply {
                    setTitle(title)
                    setDisplayHomeAsUpEnabled(true)
                }
                //处理返回按钮回退事件
                toolbar.setNavigationOnClickListener(DebouncedClickListener(500L) {
                    if (webView?.canGoBack() == true) {
                        webView?.goBack()
                    } else {
                        PayLogUtil.logError("canGoBack false  finish activity")
                        // This reports a cancellation and closes the activity.
                        notifyResult(true)
                    }
                })
            }
        } else {
            //隐藏标题栏
            statusBar?.visibility = View.GONE
            // With the title bar hidden, the web content is no longer inset for the system bars.
            view?.findViewById<LinearLayout>(R.id.fragment_webview_parent)?.fitsSystemWindows = false
        }
    }

    override fun onStop() {
        super.onStop()
        // Hides the loading overlay so that it is not still showing when the page comes back.
        hideLoading()
    }

    private fun hideLoading() {
        loadingView?.visibility = View.GONE
        listRoot?.visibility = View.VISIBLE
    }

    /**
     * isCancel is false only for a successful binding. The broadcast is sent before the activity
     * finishes, and requireActivity throws if the fragment is detached.
     */
    private fun notifyResult(isCancel: Boolean) {
        val localBroadcastManager = LocalBroadcastManager.getInstance(AppContext.appContextHolder.getAppContext())
        val myIntent = Intent()
        myIntent.action = actionUrl
        val bundle = Bundle()
        bundle.putBoolean("extra_cancel_channel_pay", isCancel)
        bundle.putString("subscriber_unique_identifier", processToken)
        myIntent.putExtras(bundle)
        localBroadcastManager.sendBroadcast(myIntent)
        requireActivity().finish()
    }

    private fun showLoading() {
        // Leaves listRoot as it is; only hideLoading makes listRoot visible.
        loadingView?.visibility = View.VISIBLE
    }
}
