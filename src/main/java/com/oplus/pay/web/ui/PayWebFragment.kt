/*
 * Hosts pay web pages in a WebView container fragment and logs each lifecycle step. When the view
 * is created it registers a back callback, pads the root view by the bottom system inset and sets
 * the window background. The callback is bound to the view lifecycle, and callbackSetUp tracks
 * whether it is currently registered: it is set when the callback is added and cleared in
 * onDestroyView. backPressCount grows with each handled press, is written in onSaveInstanceState
 * and is read back in onCreate, so it survives activity recreation. A configuration change
 * reapplies the background and posts a check that registers the callback again only if the flag
 * was cleared.
 */
package com.oplus.pay.web.ui

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.activity.OnBackPressedCallback
import androidx.core.view.updatePadding
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.web.container.webview.core.StateViewAdapter
import com.oplus.web.container.webview.core.WebContainerFragment
import com.oplus.web.container.webview.core.WebViewReceiver
import js.JsBridgeWebView

/**
 * Web container fragment for pay pages. Back presses go through the WebView history
 * first and fall back to the activity when there is nothing left to go back to.
 */
class PayWebFragment : WebContainerFragment() {
    /**
     * Incremented on every press this fragment handles; in this class it is only logged and
     * carried through saved state.
     */
    private var backPressCount = 0
    private var backPressedCallback: OnBackPressedCallback? = null
    /**
     * Guards against adding a second callback for the same view; reset in onDestroyView so the
     * next view registers its own.
     */
    private var callbackSetUp = false

    override fun onCreateView(
        container: ViewGroup?,
        savedInstanceState: Bundle?,
        holder: WebViewReceiver
    ) {
        PayLogUtil.logInfoWithTag(TAG, "PayWebFragment onCreateView")
        super.onCreateView(container, savedInstanceState, holder)
    }

    override fun onCreateStateViewAdapter(): StateViewAdapter {
        PayLogUtil.logInfoWithTag(TAG, "PayWebFragment onCreateStateViewAdapter")
        // The container asks for its state view adapter here; a PayWebCallbackDelegate wrapping
        // this fragment is returned.
        return PayWebCallbackDelegate(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        PayLogUtil.logInfoWithTag(TAG, "PayWebFragment onCreate - savedInstanceState: ${savedInstanceState != null}")
        
        // Restore backPressCount if available
        savedInstanceState?.let {
            // Falls back to 0 when the bundle has no saved count.
            backPressCount = it.getInt(KEY_BACK_PRESS_COUNT, 0)
            PayLogUtil.logInfoWithTag(TAG, "PayWebFragment onCreate - restored backPressCount: $backPressCount")
        }
        
        // The count is restored before super.onCreate runs, so it is already in place for anything
        // super triggers.
        super.onCreate(savedInstanceState)
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        PayLogUtil.logInfoWithTag(TAG, "PayWebFragment onViewCreated")
        super.onViewCreated(view, savedInstanceState)
        
        // Set up back pressed callback once per view
        if (!callbackSetUp) {
            // onViewCreated runs again for each new view, for example after returning from the
            // back stack; the flag stops duplicate registration while a callback is still
            // attached.
            setupBackPressedCallback()
            callbackSetUp = true
        }
        
        // Setup WindowInsets handling for navigation bar
        setupWindowInsets(view)
        
        // Set window background
        setWindowBackground()
    }
    
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under the same key that onCreate reads, so a recreated fragment resumes counting
        // from this value.
        outState.putInt(KEY_BACK_PRESS_COUNT, backPressCount)
        PayLogUtil.logInfoWithTag(TAG, "PayWebFragment onSaveInstanceState - saving backPressCount: $backPressCount")
    }

    override fun onStart() {
        super.onStart()
        PayLogUtil.logInfoWithTag(TAG, "PayWebFragment onStart")
    }

    override fun onResume() {
        super.onResume()
        PayLogUtil.logInfoWithTag(TAG, "PayWebFragment onResume - current backPressCount: $backPressCount")
    }

    override fun onPause() {
        super.onPause()
        PayLogUtil.logInfoWithTag(TAG, "PayWebFragment onPause")
    }

    override fun onStop() {
        super.onStop()
        PayLogUtil.logInfoWithTag(TAG, "PayWebFragment onStop")
    }

    override fun onDestroyView() {
        PayLogUtil.logInfoWithTag(TAG, "PayWebFragment onDestroyView")
        // Clean up back pressed callback
        backPressedCallback?.remove()
        // Dropping the reference and clearing the flag lets the next onViewCreated build a fresh
        // callback tied to the new view lifecycle.
        backPressedCallback = null
        callbackSetUp = false
        super.onDestroyView()
    }

    override fun onDestroy() {
        PayLogUtil.logInfoWithTag(TAG, "PayWebFragment onDestroy")
        super.onDestroy()
    }
    
    private fun setupWindowInsets(view: View) {
        // The listener returns the incoming insets unchanged, so child views still see them; a
        // failure only logs and skips the padding update.
        view.setOnApplyWindowInsetsListener { _, insets ->
            try {
                // API 30 and above reads just the navigation bar inset; older versions use the
                // combined bottom system window inset.
                val navigationBarHeight = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    insets.getInsets(WindowInsets.Type.navigationBars()).bottom
                } else {
                    @Suppress("DEPRECATION")
                    insets.systemWindowInsetBottom
                }
                view.updatePadding(bottom = navigationBarHeight)
            } catch (e: Exception) {
                PayLogUtil.logErrorWithTag(TAG, "setupWindowInsets error: ${e.message}")
            }
            insets
        }
    }
    
    private fun setWindowBackground() {
        // requireActivity throws if the fragment is not attached, so this is only called from view
        // and configuration callbacks.
        requireActivity().window.setBackgroundDrawableResource(R.color.opay_lib_ui_bg_window)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {

        PayLogUtil.logInfoWithTag(
            TAG,
            "PayWebFragment onConfigurationChanged: orientation=${newConfig.orientation}, screenLayout=${newConfig.screenLayout}, " +
            "smallestScreenWidthDp=${newConfig.smallestScreenWidthDp}, densityDpi=${newConfig.densityDpi}"
        )
        
        super.onConfigurationChanged(newConfig)
        
        // Update window background for new configuration
        setWindowBackground()
        
        PayLogUtil.logInfoWithTag(TAG, "PayWebFragment onConfigurationChanged - maintaining backPressCount: $backPressCount")
        
        // Re-setup back pressed callback after configuration change
        view?.post {
            // The posted block runs on the main thread after the change has been handled; if the
            // view is null, nothing is posted. While the view lives the flag is still true, so
            // this usually just logs and skips.
            restoreBackPressedCallback()
        }
    }
    
    private fun setupBackPressedCallback() {
        PayLogUtil.logInfoWithTag(TAG, "PayWebFragment setupBackPressedCallback - removing old callback: ${backPressedCallback != null}")
        
        // Remove old callback if exists
        backPressedCallback?.remove()
        
        // Check OnBackPressedDispatcher state before adding callback
        val dispatcher = requireActivity().onBackPressedDispatcher
        // Read only for the log line, to compare dispatcher state before and after adding the
        // callback.
        val hasEnabledCallbacks = dispatcher.hasEnabledCallbacks()
        PayLogUtil.logInfoWithTag(TAG, "PayWebFragment OnBackPressedDispatcher hasEnabledCallbacks: $hasEnabledCallbacks")
        
        // Created enabled, so it takes back presses as soon as it is added to the dispatcher.
        backPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                backPressCount++
                PayLogUtil.logInfoWithTag(TAG, "PayWebFragment handleOnBackPressed - count: $backPressCount, isEnabled: $isEnabled")
                
                // Get WebView to check if it can go back
                val webView: JsBridgeWebView? = this@PayWebFragment.webView
                // A missing WebView counts as having no history, which sends the press to the
                // activity.
                val canGoBack = webView?.canGoBack() ?: false
                val url = webView?.url
                PayLogUtil.logInfoWithTag(TAG, "PayWebFragment webView canGoBack: $canGoBack, webView: ${webView != null}, url: $url")
                
                if (canGoBack) {
                    PayLogUtil.logInfoWithTag(TAG, "PayWebFragment calling webView.goBack()")
                    webView?.goBack()
                } else {
                    PayLogUtil.logInfoWithTag(TAG, "PayWebFragment disabling callback and calling activity.onBackPressed()")
                    // Default back behavior
                    isEnabled = false
                    // Disabling first keeps the dispatcher from routing this same press back into
                    // this callback; re-enabling afterwards lets the next press reach the WebView
                    // again.
                    requireActivity().onBackPressed()
                    isEnabled = true
                }
            }
        }
        
        try {
            // Binding to viewLifecycleOwner makes the dispatcher drop the callback when the view
            // is destroyed. viewLifecycleOwner throws when no view exists, and that error, like
            // any other, is only logged.
            requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback!!)
            PayLogUtil.logInfoWithTag(TAG, "PayWebFragment back pressed callback added successfully, hasEnabledCallbacks: ${dispatcher.hasEnabledCallbacks()}")
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(TAG, "PayWebFragment error adding back pressed callback: ${e.message}")
        }
    }
    
    private fun restoreBackPressedCallback() {
        // For example, if onDestroyView has cleared the flag, the callback is rebuilt and the flag
        // set; otherwise the existing callback is kept.
        if (!callbackSetUp) {
            PayLogUtil.logInfoWithTag(TAG, "PayWebFragment re-setting up back pressed callback after configuration change")
            setupBackPressedCallback()
            callbackSetUp = true
        } else {
            PayLogUtil.logInfoWithTag(TAG, "PayWebFragment callback already setup, skipping re-setup")
        }
    }
    
    companion object {
        private const val TAG = "PayWebFragment"
        private const val KEY_BACK_PRESS_COUNT = "back_press_count"
    }
}
