/*
 * Hosts a payment web page in one fragment and passes its URL loads and load errors to
 * WebPayViewModel. onCreate first loads the intent into the view model. It then applies a web
 * config with the two nested listeners and sets up the toolbar from the view model's title. Last,
 * it adds the fragment for the pay URL, or finishes and reports an error when the URL is empty.
 * The nested listeners keep no activity reference; each reaches the view model through the
 * fragment's activity. Both back paths go through finishWithResult, so the view model sees a
 * result code before the activity closes.
 */
package com.oplus.pay.webview.ui

import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import cashier3.BuilderCache
import com.heytap.webview.extension.activity.FragmentHost
import com.heytap.webview.extension.fragment.MelvoMexFragment
import com.heytap.webview.extension.jsapi.FragmentInterface
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.ui.StatusBarUtil
import com.oplus.pay.ui.BaseActivity
import kotlin.LazyThreadSafetyMode
import webview.UrlInterceptor
import webview.WebErrorHandler
import app.webview2.FlagHolder
import app.webview2.WebConfig
import app.webview2.WebRuntime
import gs.WebInitializer
import app.webpay.WebPayViewModel

class WebViewActivity : BaseActivity(), FragmentHost {
    /**
     * Built on first access with no locking, so it must only be read from the main thread;
     * ViewModelProvider returns the instance kept for this activity across recreation.
     */
    private val viewModel: WebPayViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this).get(WebPayViewModel::class.java)
    }

    /**
     * Builds a new PayFragment on every call rather than returning the one added in
     * addPayFragment.
     */
    override fun getCurrentFragment(): MelvoMexFragment = PayFragment()

    /**
     * These host navigation calls do nothing; the only fragment is added directly by
     * addPayFragment.
     */
    override fun showFragment(fragment: MelvoMexFragment) {}

    override fun closeFragment(fragment: MelvoMexFragment) {}

    override fun popBackStack() {}

    override fun onBackPressed() {
        // System back passes -2 while toolbar navigation passes -1, so the view model can tell the
        // two exits apart.
        finishWithResult(-2)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.opay_lib_webview_lib_webview_activity_webview)
        StatusBarUtil.applyStatusBarStyle(this)
        // Setup runs only when an intent is present.
        this.intent?.let {
            // The second argument is true on a fresh start and false when restoring from saved
            // state.
            viewModel.loadIntent(it, savedInstanceState == null)

            initComponents()
            // Runs after loadIntent because it reads viewModel.title.
            initToolbar()

            val url = viewModel.payUrl.value
            if (url?.isNotEmpty() == true) {
                // After recreation the fragment manager restores the earlier fragment, so adding
                // only into an empty container avoids a second copy.
                if (supportFragmentManager.findFragmentById(R.id.fragment_content) == null) {
                    addPayFragment(viewModel.payUrl.value ?: "")
                }
            } else {
                // Null and empty URLs both end here.
                finish()
                viewModel.reportError(1000, "params is error")
            }

            // Called on both branches, even after finish().
            viewModel.notifyActivityCreated()
        }
    }


    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
        }

        toolbar.setNavigationOnClickListener {
            finishWithResult(-1)

        }

        val title = viewModel.title.value
        // A null or empty title hides the whole toolbar.
        val hasTitle = !title.isNullOrEmpty()
        if (hasTitle) {
            toolbar.title = title
        }
        toolbar.visibility = if (hasTitle) View.VISIBLE else View.GONE

        PayLogUtil.logErrorWithTag(
            "WebViewActivity",
            "initToolbar toolbar title = $title"
        )
    }

    private fun initComponents() {
        val builder = WebConfig.Builder()
        // New listener instances are made on each onCreate.
        builder.setUrlInterceptor(UrlOverrideListener())
        builder.setErrorHandler(WebViewErrorListener())
        WebRuntime.applyConfig(
            builder.build()
        )

        WebInitializer.initialize()
        FlagHolder.setEnabled(false)
    }

    private fun addPayFragment(uriStr: String) {
        val melvoMexFragment = MelvoMexFragment.Builder()
            .setUri(Uri.parse(uriStr))
            .build(this, PayFragment::class.java)
        // commit() schedules the transaction, so the fragment attaches after this method returns.
        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_content, melvoMexFragment)
            .commit()
    }


    private fun finishWithResult(resultCode: Int) {
        // The view model handles the code before finish() starts teardown.
        viewModel.handleBack(resultCode)
        finish()
    }


    override fun onDestroy() {
        super.onDestroy()
        BuilderCache.clear()
    }

    companion object

    /**
     * 拦截URL加载
     */
    class UrlOverrideListener : UrlInterceptor {
        override fun shouldOverrideUrl(
            fragment: FragmentInterface,
            oldUri: Uri,
            newUri: Uri
        ): Boolean {
            PayLogUtil.logErrorWithTag(
                "WebViewActivity",
                "p1 scheme = $oldUri ,p2 scheme = $newUri"
            )
            val activity = fragment.activity
            // Returns false, leaving the load to the web view, when the fragment's activity is not
            // a WebViewActivity; otherwise the view model decides.
            return (activity as? WebViewActivity)
                ?.viewModel?.interceptUrl(activity, newUri) ?: false
        }

    }

    /**
     * 异常处理
     */
    class WebViewErrorListener : WebErrorHandler {
        override fun onReceivedError(
            fragment: FragmentInterface,
            errorCode: Int,
            description: String
        ) {
            // The code and description reach the view model unchanged.
            PayLogUtil.logError("onReceivedError errorCode= $errorCode   ")
            (fragment.activity as? WebViewActivity)?.viewModel?.reportError(
                errorCode, description
            )
        }

        override fun onReceivedSslError(fragment: FragmentInterface, error: SslError) {
            // Every SSL failure is reported with the fixed code 111 and an empty description; the
            // SslError is only logged.
            PayLogUtil.logError("onReceivedSslError errorCode= ${error.url}   ")
            (fragment.activity as? WebViewActivity)?.viewModel?.reportError(111, "")
        }
    }

}
