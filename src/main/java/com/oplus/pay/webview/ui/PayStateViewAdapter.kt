/*
 * Logs page start, finish and errors under one tag and shows no view of its own; progress updates
 * are dropped.
 */
package com.oplus.pay.webview.ui

import com.heytap.webview.extension.fragment.MelvoMexFragment
import com.heytap.webview.extension.fragment.StatusView
import com.oplus.pay.basic.PayLogUtil

/** PayFragment's page states; the loading layer itself is shown by MelvoMexViewClient. */
internal class PayStateViewAdapter(private val fragment: MelvoMexFragment) : StatusView {
    /**
     * The fragment's activity is written as text, so a detached fragment logs "null".
     */
    override fun onPageStarted() = PayLogUtil.logInfoWithTag(TAG, "onPageStarted ${fragment.activity}")
    override fun onPageFinished() = PayLogUtil.logInfoWithTag(TAG, "onPageFinished")
    override fun onProgressChanged(progress: Int) {}
    /**
     * Logged at error level with the code, the description and whether the main frame failed.
     */
    override fun onReceivedError(errorCode: Int, description: CharSequence, isForMainFrame: Boolean) =
        PayLogUtil.logErrorWithTag(TAG, "onReceivedError $errorCode $description main=$isForMainFrame")

    private companion object { const val TAG = "PayStateViewAdapter" }
}
