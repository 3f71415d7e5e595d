/*
 * Rebuilds the single navigation argument of the quick-pay recommend screen from a Bundle.
 * fromBundle returns a Robust patch result when one is supported and otherwise calls fromBundle2,
 * which requires the extra_quick_pay_params key.
 */
package com.oplus.pay.subscription.ui.quickpay

import android.os.Bundle
import android.os.Parcelable
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import java.io.Serializable

data class QuickPayRecommendFragmentArgs(
    val extraQuickPayParams: QuickPaySubscriptionExtra?
) {

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    companion object {

        // Robust hot-fix hook
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        @JvmStatic
        fun fromBundle(bundle: Bundle): QuickPayRecommendFragmentArgs {

            // This static entry point passes null as the receiver and true as the static flag,
            // whereas fromBundle2 passes the companion and false.
            val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(bundle), null, changeQuickRedirect, true, 14196, arrayOf<Class<*>>(Bundle::class.java), QuickPayRecommendFragmentArgs::class.java)
            if (proxyResult.isSupported) {
                return proxyResult.result as QuickPayRecommendFragmentArgs
            }
            return fromBundle2(bundle)

        }

        fun fromBundle2(bundle: Bundle): QuickPayRecommendFragmentArgs {
            val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(bundle), this, changeQuickRedirect, false, 14197, arrayOf<Class<*>>(Bundle::class.java), QuickPayRecommendFragmentArgs::class.java)
            if (proxyResult.isSupported) {
                return proxyResult.result as QuickPayRecommendFragmentArgs
            }
            // The class loader is set before reading so the Bundle can resolve the app's model
            // classes when it unmarshals the stored value.
            bundle.classLoader = QuickPayRecommendFragmentArgs::class.java.classLoader
            val extra: QuickPaySubscriptionExtra?
            if (bundle.containsKey("extra_quick_pay_params")) {
                if (!Parcelable::class.java.isAssignableFrom(QuickPaySubscriptionExtra::class.java) && !Serializable::class.java.isAssignableFrom(QuickPaySubscriptionExtra::class.java)) {
                    throw UnsupportedOperationException(QuickPaySubscriptionExtra::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }

                // Only the key's presence is required. A key stored with null, as the directions
                // in this package write for a null extra, gives a null extraQuickPayParams.
                extra = bundle["extra_quick_pay_params"] as QuickPaySubscriptionExtra?
            } else {
                // This is thrown when the key is absent, for example when the fragment is opened
                // with an empty Bundle.
                throw IllegalArgumentException("Required argument \"extra_quick_pay_params\" is missing and does not have an android:defaultValue")
            }

            return QuickPayRecommendFragmentArgs(extra)
        }
    }
}
