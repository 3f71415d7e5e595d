package com.oplus.web.container.webview.core

import android.os.Bundle
import android.view.ViewGroup

/**
 * The loading, error and page states of a web container fragment, driven by its page's events.
 */
interface StateViewAdapter {
    fun onCreate(rootView: ViewGroup, savedInstanceState: Bundle?)
    fun onPageStarted()
    fun onPageFinished()
    fun onProgressChanged(progress: Int)
    fun onReceivedError(errorCode: Int, description: CharSequence, isForMainFrame: Boolean)
    fun onSaveInstanceState(outState: Bundle) {}
    fun onDestroy() {}
    fun onResume() {}
    fun onPause() {}
}
