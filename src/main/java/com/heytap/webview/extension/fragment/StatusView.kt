package com.heytap.webview.extension.fragment

/**
 * The loading and error states of a web page, driven by its page events.
 */
interface StatusView {
    fun onPageStarted()
    fun onPageFinished()
    fun onProgressChanged(progress: Int)
    fun onReceivedError(errorCode: Int, description: CharSequence, isForMainFrame: Boolean)
}
