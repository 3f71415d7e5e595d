/*
 * Loads an H5 page into a host-supplied container. showMarketingWebPage configures a
 * WebContainerRouter with the page URI, country code and three request interceptors, then asks it
 * to load a fragment. The router's callback hands back a bundle, and showPluginFragment wraps that
 * bundle in a PayWebFragment and places it in the container. The object's init block registers the
 * login JS APIs on first access, so they are in place before any page is requested. Both stages
 * catch exceptions and only log them, so the caller is never told about a failure.
 */
package com.oplus.pay.outcomes

import android.net.Uri
import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.web.interceptors.DeviceHeaderInterceptor
import com.oplus.pay.web.interceptors.ExtraParamsInterceptor
import com.oplus.pay.web.interceptors.PayGetTokenInterceptor
import com.oplus.web.container.webview.core.WebContainerRouter
import app.outcomes.jsapi.LoginJsApiRegistrar
import app.web2.PayWebFragment

object MarketingWebHelper {
    init {
        // Runs once per process because object initialisation happens only on the first access to
        // MarketingWebHelper.
        LoginJsApiRegistrar.registerLoginJsApis()
        PayLogUtil.logInfoWithTag("MarketingWebHelper", "MarketingWebHelper initialized")
    }

    private fun showPluginFragment(
        fragmentTag: String,
        fragmentManager: FragmentManager,
        fragmentContainer: FrameLayout,
        bundle: Bundle?
    ) {
        PayLogUtil.logDebugWithTag("MarketingWebHelper", "showPluginFragment callback - bundle: $bundle, tag: $fragmentTag")
        // The bundle comes straight from the router callback and may be null; it is passed on
        // unchanged.
        val fragment = PayWebFragment.newInstance(bundle)
        try {
            // replace drops any fragment already in the container. commitAllowingStateLoss lets
            // this run after the activity has saved its state, but the change can then be lost on
            // restore.
            fragmentManager.beginTransaction()
                .replace(fragmentContainer.id, fragment, fragmentTag)
                .commitAllowingStateLoss()
            PayLogUtil.logDebugWithTag("MarketingWebHelper", "Fragment loaded via WebContainerRouter - tag: $fragmentTag")
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag("MarketingWebHelper", "Failed to add fragment via WebContainerRouter: ${e.message}")
        }
    }

    fun showMarketingWebPage(
        activity: FragmentActivity,
        fragmentContainer: FrameLayout,
        fragmentManager: FragmentManager,
        countryCode: String,
        h5Url: String,
        fragmentTag: String,
    ) {
        try {
            // Every builder setting must be applied before loadFragment, which starts the load and
            // later calls back with the bundle.
            WebContainerRouter()
                .setUri(Uri.parse(h5Url))
                .setCountryCode(countryCode)
                .addInterceptor(PayGetTokenInterceptor())
                .addInterceptor(ExtraParamsInterceptor())
                .addInterceptor(DeviceHeaderInterceptor())
                .setStandalone(false)
                .setExtras(null)
                .loadFragment(activity) { bundle  ->
                    showPluginFragment(fragmentTag, fragmentManager, fragmentContainer, bundle)
                }
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag("MarketingWebHelper", "Failed to init WebContainerRouter: ${e.message}")
        }
    }
}
