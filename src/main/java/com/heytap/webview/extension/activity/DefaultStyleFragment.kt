/*
 * Lays out a page with a toolbar above a WebView and a status layer, and hands those views to the
 * FragmentReceiver when the view is created. The toolbar title comes from the fragment arguments.
 * Its navigation button asks the fragment host to close this fragment, and the up indicator is
 * shown again after every configuration change.
 */
package com.heytap.webview.extension.activity

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.coui.appcompat.toolbar.COUIToolbar
import com.heytap.webview.extension.fragment.FragmentReceiver
import com.oplus.pay.R

internal class DefaultStyleFragment : BaseStyleFragment() {

    private fun onBackClicked(view: View?) {
        fragmentHost.closeFragment(this)
    }

    private fun initView(view: View) {
        val toolbar = view.findViewById<COUIToolbar>(R.id.default_style_toolbar)
        toolbar.setNavigationOnClickListener {
            onBackClicked(it)
        }

        // Null when there are no arguments or the "DefaultStyle.title" key is absent.
        toolbar.title = arguments?.getString("DefaultStyle.title")

        this.toolbar = toolbar
        showHomeAsUpIndicator(true)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        showHomeAsUpIndicator(true)
    }

    override fun onCreateView(parent: ViewGroup?, container: Bundle?, receiver: FragmentReceiver) {
        // Inflated with no parent, so the root view is attached only through the receiver below.
        val view = LayoutInflater.from(activity).inflate(R.layout.fragment_default_style_layout, null)
        val webview = view.findViewById<WebView>(R.id.melvomex_webview)
        val statusLayer = view.findViewById<ViewGroup>(R.id.default_status_Layer)

        // The receiver is given the root view, WebView and status layer before the toolbar is set
        // up.
        receiver.setRootView(view)
                .setWebView(webview)
                .setStatusLayer(statusLayer)

        initView(view)

        setStatusBarModel(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
