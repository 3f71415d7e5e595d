/*
 * Builds two centred overlays on the fragment's root, a spinner and a tap-to-reload text, and
 * switches them from the page events the container forwards. onCreate has to run before any event
 * has an effect: until then both views are null and every event method is a no-op through the safe
 * calls. A page start hides the error and shows the spinner. A finish, or progress reaching 100,
 * hides the spinner. A main-frame error swaps the spinner for the error text.
 */
package com.oplus.pay.web.ui

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.oplus.pay.R
import com.oplus.web.container.webview.core.StateViewAdapter
import com.oplus.web.container.webview.core.WebContainerFragment

/**
 * The pay web pages' default states: a loading layer while the page loads and an error layer
 * (tap to reload) when the main page fails, both over the WebView.
 */
class PayWebCallbackDelegate(private val fragment: WebContainerFragment) : StateViewAdapter {

    /**
     * Spinner, null until onCreate adds it to the root.
     */
    private var loading: View? = null
    private var error: TextView? = null

    override fun onCreate(rootView: ViewGroup, savedInstanceState: Bundle?) {
        val context = rootView.context
        // Template only: each addView below gets its own copy built from it, so the two views
        // never share one params object.
        val center = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER
        )
        loading = ProgressBar(context).apply {
            id = R.id.default_status_loading
            // Starts hidden; the first onPageStarted shows it.
            visibility = View.GONE
            rootView.addView(this, FrameLayout.LayoutParams(center))
        }
        error = TextView(context).apply {
            id = R.id.default_status_error
            setText(R.string.web_load_failed)
            // Hidden until a main-frame error arrives.
            visibility = View.GONE
            setOnClickListener {
                // Hides itself at once rather than waiting for the reload's onPageStarted. When
                // the fragment has no WebView, the text still hides and nothing reloads.
                visibility = View.GONE
                fragment.webView?.reload()
            }
            rootView.addView(this, FrameLayout.LayoutParams(center))
        }
    }

    override fun onPageStarted() {
        error?.visibility = View.GONE
        loading?.visibility = View.VISIBLE
    }

    override fun onPageFinished() {
        loading?.visibility = View.GONE
    }

    override fun onProgressChanged(progress: Int) {
        // A value of 100 or more counts as finished, so the spinner goes away even before
        // onPageFinished. Both paths only set GONE, so calling both has no further effect.
        if (progress >= 100) onPageFinished()
    }

    override fun onReceivedError(errorCode: Int, description: CharSequence, isForMainFrame: Boolean) {
        // Failed subresources such as images or scripts leave the layers as they are; only a
        // failed main page shows the error text.
        if (!isForMainFrame) return
        loading?.visibility = View.GONE
        error?.visibility = View.VISIBLE
    }
}
