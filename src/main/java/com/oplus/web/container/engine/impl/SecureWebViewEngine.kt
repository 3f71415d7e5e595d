package com.oplus.web.container.engine.impl

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import js.JsBridgeWebView

/** Builds the secure container's WebView on the system engine. */
class SecureWebViewEngine {
    fun createWebView(context: Context, owner: LifecycleOwner?): JsBridgeWebView? =
        runCatching { JsBridgeWebView(context) }.getOrNull()
}
