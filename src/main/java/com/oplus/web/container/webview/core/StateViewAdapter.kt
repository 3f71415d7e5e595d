package com.oplus.web.container.webview.core

import android.os.Bundle
import android.view.ViewGroup
import com.heytap.webview.extension.fragment.StatusView

/**
 * The loading, error and page states of a web container fragment, driven by its page's events.
 */
interface StateViewAdapter : StatusView {
    fun onCreate(rootView: ViewGroup, savedInstanceState: Bundle?)
    fun onSaveInstanceState(outState: Bundle) {}
    fun onDestroy() {}
    fun onResume() {}
    fun onPause() {}
}
