/*
 * A debug page style with a WebView, a URL field and a confirm button that loads the typed address
 * into that WebView.
 */
package com.heytap.webview.extension.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import com.coui.appcompat.button.COUIButton
import com.heytap.webview.extension.fragment.FragmentReceiver
import com.oplus.pay.R

@DebugMarker
internal class DebugStyleFragment: BaseStyleFragment() {

    private var urlInput: EditText? = null
    private var confirmButton: COUIButton? = null

    private fun bindConfirmButton() {
        confirmButton?.setOnClickListener{
            val url = "${urlInput?.text}"
            // Only empty input is skipped; spaces are not trimmed and are passed to loadUrl.
            if(TextUtils.isEmpty(url)) return@setOnClickListener
            getWebView(WebView::class.java)?.loadUrl(url)
        }
    }

    override fun onCreateView(container: ViewGroup?, savedInstanceState: Bundle?, receiver: FragmentReceiver) {
        // Inflated without a parent, then handed to the receiver as the page root together with
        // the WebView and status layer.
        val root = LayoutInflater.from(activity).inflate(R.layout.fragment_debug_style_layout, null)
        val webView = root.findViewById<WebView>(R.id.melvomex_webview)
        val statusLayer = root.findViewById<ViewGroup>(R.id.debug_status_Layer)
        urlInput = root.findViewById(R.id.debug_style_url_input)
        confirmButton = root.findViewById(R.id.debug_style_confirm)

        receiver.root(root).webView(webView).statusLayer(statusLayer)

        // Requests a light status bar for this page.
        setStatusBarModel(true)
        bindConfirmButton()
    }


}
