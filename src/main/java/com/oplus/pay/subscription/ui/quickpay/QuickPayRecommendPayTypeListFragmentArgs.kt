/*
 * Rebuilds the navigation argument of the quick-pay pay-type list screen from a Bundle. fromBundle
 * returns the Robust patch result when supported and otherwise delegates to fromBundle4.
 * fromBundle4 requires extra_quick_pay_params to be present but accepts a null value for it.
 */
package com.oplus.pay.subscription.ui.quickpay

import android.os.Bundle
import android.os.Parcelable
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import java.io.Serializable

data class QuickPayRecommendPayTypeListFragmentArgs(
   val extraQuickPayParams: QuickPaySubscriptionExtra?
) {

    @Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION")
    companion object {
        // Robust hot-fix hook
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        @JvmStatic
        fun fromBundle(bundle: Bundle): QuickPayRecommendPayTypeListFragmentArgs {
            // This static entry point passes a null receiver and true as the static flag.
            // fromBundle4 is proxied separately, with the companion as receiver.
            val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(bundle), null, changeQuickRedirect, true, 14283, arrayOf<Class<*>>(Bundle::class.java), QuickPayRecommendPayTypeListFragmentArgs::class.java)
            if (proxyResult.isSupported) {
                return proxyResult.result as QuickPayRecommendPayTypeListFragmentArgs
            }
            return fromBundle4(bundle)

        }

        fun fromBundle4(bundle: Bundle): QuickPayRecommendPayTypeListFragmentArgs {
            val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(bundle), this, changeQuickRedirect, false, 14284, arrayOf<Class<*>>(Bundle::class.java), QuickPayRecommendPayTypeListFragmentArgs::class.java)
            if (proxyResult.isSupported) {
                return proxyResult.result as QuickPayRecommendPayTypeListFragmentArgs
            }
            // The class loader is set before the read so the Bundle unmarshals the stored extra
            // with the loader that loaded this app's classes.
            bundle.classLoader = QuickPayRecommendPayTypeListFragmentArgs::class.java.classLoader
            val extra: QuickPaySubscriptionExtra?
            if (bundle.containsKey("extra_quick_pay_params")) {
                // This tests the declared type, not the stored object, so it never throws for a
                // type implementing Parcelable or Serializable.
                if (!Parcelable::class.java.isAssignableFrom(QuickPaySubscriptionExtra::class.java) && !Serializable::class.java.isAssignableFrom(QuickPaySubscriptionExtra::class.java)) {
                    throw UnsupportedOperationException(QuickPaySubscriptionExtra::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }

                // A Bundle written by the pay-type-list direction holds this key, possibly with
                // null. Any other stored type fails the cast with ClassCastException.
                extra = bundle["extra_quick_pay_params"] as QuickPaySubscriptionExtra?
            } else {
                throw IllegalArgumentException("Required argument \"extra_quick_pay_params\" is missing and does not have an android:defaultValue")
            }

            // The result wraps whatever was read, including null.
            return QuickPayRecommendPayTypeListFragmentArgs(extra)
        }
    }

}
