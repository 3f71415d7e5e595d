/*
 * Serves the close, open and title calls that web pages make, acting through the FragmentHost that
 * the hosting context must implement. onAttach stores that host before close, isTop or open can
 * use it, and onCreate reads the arguments to decide whether page titles may replace the toolbar
 * title. Opening resolves a style name to a fragment class, then either starts a new activity or
 * shows the fragment in the current host.
 */
package com.heytap.webview.extension.activity

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.coui.appcompat.toolbar.COUIToolbar
import com.heytap.webview.extension.fragment.MelvoMexFragment
import com.heytap.webview.extension.jsapi.ApiArguments
import com.heytap.webview.extension.jsapi.ApiCallback
import com.heytap.webview.extension.jsapi.JsApi
import com.heytap.webview.extension.jsapi.common.executor.InnerOpenExecutor
import melvomex.WebViewStyleHelper

/**
 * Base fragment of the web styles, providing the close, open and title JsApis.
 */
internal open class BaseStyleFragment : MelvoMexFragment() {

    /**
     * Set only in onAttach; reading it earlier throws because it is lateinit.
     */
    protected lateinit var fragmentHost: FragmentHost
        private set
    /**
     * When true, neither page titles nor the title call change the toolbar.
     */
    private var titleSetByUser: Boolean = false
    protected var toolbar: COUIToolbar? = null

    /**
     * A style fits when it names no activity or exactly the current activity's class; a subclass
     * of that class does not match.
     */
    internal fun fit(fragment: Class<out FragmentActivity>?, activity: FragmentActivity) = null == fragment || fragment == activity.javaClass

    @JsApi(method = "close")
    fun close(apiArguments: ApiArguments, callback: ApiCallback) {
        // Matches "all" in any letter case; a missing or different type closes only this fragment.
        if ("all".equals(apiArguments.getString("type"), ignoreCase = true)) {
            fragmentHost.popBackStack()
        } else {
            //close this page or fragment.
            fragmentHost.closeFragment(this)
        }
        callback.success()
    }

    protected fun isTop(): Boolean = this === fragmentHost.getCurrentFragment()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the context does not implement FragmentHost.
        this.fragmentHost = context as FragmentHost
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //default is false.
        this.titleSetByUser = (arguments?.getString("DefaultStyle.title")?.trim() ?: "").isNotEmpty()
    }

    override fun onReceivedTitle(title: String?) {
        if (!this.titleSetByUser && title?.isNotEmpty() == true) {
            this.toolbar?.title = title
        }
    }

    @JsApi(method = "open")
    fun open(apiArguments: ApiArguments, callback: ApiCallback) {
        val activity = getActivity()
        if (activity != null) {
            InnerOpenExecutor(this, apiArguments, callback).withOpenHandler { uri: Uri, style: String, arguments: Bundle ->
                var fragment: Class<out MelvoMexFragment>? = WebViewStyleHelper.getFragmentClass(style)
                if (null === fragment) {
                    //use default style if open an undefined style.
                    fragment = WebViewStyleHelper.getDefaultFragmentClass()
                }
                val fragmentActivity = WebViewStyleHelper.getFragmentActivityClass(fragment)
                // "main" forces a new activity; because a null activity class always fits, the
                // MelvoMexActivity fallback only applies when "main" is true.
                if (apiArguments.getBoolean("main", false) || !fit(fragmentActivity, activity)) {
                    ActivityLauncher().withUri(uri).withArguments(arguments).withTarget(
                        fragment,
                        fragmentActivity ?: MelvoMexActivity::class.java
                    ).start(activity)
                } else {
                    val builder = Builder().withArguments(arguments).withUri(uri)
                    val fragmentInstance = builder.build(activity, fragment)
                    fragmentHost.showFragment(fragmentInstance)
                }
            }.execute()
        }
    }

    protected fun setStatusBarModel(light: Boolean) {
        WebViewStyleHelper.setLightStatusBar(activity, light)
    }

    protected fun showHomeAsUpIndicator(enabled: Boolean) {
        if (enabled) {
            toolbar?.navigationIcon = WebViewStyleHelper.resolveThemeDrawable(activity, android.R.attr.homeAsUpIndicator)
        } else {
            toolbar?.navigationIcon = null
        }
    }

    @JsApi(method = "title")
    fun title(apiArguments: ApiArguments, callback: ApiCallback) {
        // Goes through the same user-title guard, yet success is reported even when the title is
        // ignored.
        onReceivedTitle(apiArguments.getString("title"))
        callback.success()
    }

}
