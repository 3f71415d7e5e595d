/*
 * Opens a pay page in a WebView by POSTing a body instead of loading it with GET. onCreate hands
 * the intent to WebPayViewModel, sets the toolbar from it and then checks the POST URL. When the
 * URL is missing it closes and reports code 1000. Otherwise it sends the page's navigations to
 * viewModel.interceptUrl and its load errors to reportError, POSTs the data and notifies the view
 * model. start() is the entry point that packs these extras, and BuilderCache is cleared when the
 * activity is destroyed.
 */
package com.oplus.pay.webview.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import app.webpay.WebPayViewModel
import cashier3.BuilderCache
import com.oplus.pay.R
import com.oplus.pay.ui.BaseActivity

/** Opens the pay page by POSTing the launcher's data (PayMelvoMexSettings.postUrlParamOne/Two). */
class PostDataLoadWebViewActivity : BaseActivity() {

    /**
     * ViewModelProvider(this) keeps the same view model across a configuration change. No lock is
     * used because it is only touched from lifecycle callbacks on the main thread.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) { ViewModelProvider(this)[WebPayViewModel::class.java] }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.opay_lib_webview_activity_post_data_webview)
        // The flag is true only on a fresh start, not when the activity is recreated with saved
        // state.
        viewModel.loadIntent(intent, savedInstanceState == null)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The title is read once here; later changes to that LiveData do not reach the toolbar.
        supportActionBar?.title = viewModel.title.value
        toolbar.setNavigationOnClickListener { onBackPressed() }
        val url = viewModel.postPayUrl.value
        // Covers both a null and an empty URL.
        if (url.isNullOrEmpty()) {
            finish()
            // finish() only schedules the close, so the error is still reported from this call.
            viewModel.reportError(1000, "params is error")
            return
        }
        val webView = findViewById<WebView>(R.id.post_data_webview)
        // JavaScript is on only when a result is present and its flag is true; a null result
        // leaves it off.
        webView.settings.javaScriptEnabled = viewModel.result.value?.javaScriptEnabled == true
        webView.webViewClient = object : WebViewClient() {
            // A null request is passed on as Uri.EMPTY. Following WebViewClient rules, returning
            // true stops the WebView from loading that URL itself.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?) =
                viewModel.interceptUrl(this@PostDataLoadWebViewActivity, request?.url ?: Uri.EMPTY)

            @Deprecated("Deprecated in Java")
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                viewModel.reportError(errorCode, description.orEmpty())
            }
        }
        // A null body becomes an empty byte array, so the POST is still sent.
        webView.postUrl(url, viewModel.postData.value ?: ByteArray(0))
        viewModel.notifyActivityCreated()
    }

    override fun onBackPressed() {
        // The WebView's history is not walked: back always reports handleBack(0) and closes.
        viewModel.handleBack(0)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super, every time the activity is destroyed, including during recreation.
        BuilderCache.clear()
    }

    companion object {
        fun start(tag: String, activity: Activity, title: String, payUrl: String, postUrl: String, postData: ByteArray?) {
            val bundle = Bundle().apply {
                putString("title", title)
                putString("payUrl", payUrl)
                putString("web_post_data_payUrl", postUrl)
                // The body may be null; the extra is then stored as null.
                putByteArray("web_payUrl_post_data", postData)
                // The tag, a String, is stored as a Serializable extra.
                putSerializable("pay_tag", tag)
            }
            // No new-task flag is needed because the caller is always an Activity.
            activity.startActivity(Intent(activity, PostDataLoadWebViewActivity::class.java).putExtras(bundle))
        }
    }
}
