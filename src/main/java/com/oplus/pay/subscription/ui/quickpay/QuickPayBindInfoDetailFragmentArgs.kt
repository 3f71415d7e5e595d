/*
 * Rebuilds the three navigation arguments of the quick-pay bind-info detail screen from a Bundle.
 * fromBundle first asks the Robust patch proxy for a replacement result. When none is supported,
 * it delegates to fromBundle3, which reads the keys in a fixed order and builds the data class.
 * Every key is required, but each stored value may be null.
 */
package com.oplus.pay.subscription.ui.quickpay

import android.os.Bundle
import android.os.Parcelable
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.model.response.SinglePaymentLimitLevel
import com.oplus.pay.subscription.model.response.UserBindPayment
import java.io.Serializable

/**
 * Each property is nullable because a key that is present with a null value is accepted; only an
 * absent key is rejected.
 */
data class QuickPayBindInfoDetailFragmentArgs(
    val extraQuickPayParams: QuickPaySubscriptionExtra?,
    val extraSignedPayTypeParams: UserBindPayment?,
    val extraSignedPayTypeLimitParams: SinglePaymentLimitLevel?
) {

    /**
     * The suppressions cover the unchecked casts of proxy results and the deprecated Bundle.get
     * access behind bundle[key].
     */
    @Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION")
    companion object {

        // Robust hot-fix hook
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        @JvmStatic
        fun fromBundle(bundle: Bundle): QuickPayBindInfoDetailFragmentArgs {
            // This is the static entry point, so it passes null as the receiver and true as the
            // static flag. fromBundle3 instead passes the companion and false.
            val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(bundle), null, changeQuickRedirect, true, 13924, arrayOf<Class<*>>(Bundle::class.java), QuickPayBindInfoDetailFragmentArgs::class.java)
            // When the proxy reports isSupported, its result is returned as is and fromBundle3
            // never runs.
            if (proxyResult.isSupported) {
                return proxyResult.result as QuickPayBindInfoDetailFragmentArgs
            } else {
                return fromBundle3(bundle)
            }
        }

        fun fromBundle3(bundle: Bundle): QuickPayBindInfoDetailFragmentArgs {
            val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(bundle), this, changeQuickRedirect, false, 13925, arrayOf<Class<*>>(Bundle::class.java), QuickPayBindInfoDetailFragmentArgs::class.java)
            if (proxyResult.isSupported) {
                return proxyResult.result as QuickPayBindInfoDetailFragmentArgs
            }
            // The class loader is set before any read so the Bundle can unmarshal the app's own
            // model classes; without it, reading these values may fail to find the class.
            bundle.classLoader = QuickPayBindInfoDetailFragmentArgs::class.java.classLoader
            val extra: QuickPaySubscriptionExtra?
            if (bundle.containsKey("extra_quick_pay_params")) {
                // The check is on the declared type, not the stored value, so it throws only if
                // QuickPaySubscriptionExtra implements neither interface. An enum type passes
                // through the Serializable test.
                if (!Parcelable::class.java.isAssignableFrom(QuickPaySubscriptionExtra::class.java) && !Serializable::class.java.isAssignableFrom(QuickPaySubscriptionExtra::class.java)) {

                        throw UnsupportedOperationException(QuickPaySubscriptionExtra::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")

                }

                // A present key with a null value yields null; a value of another type fails the
                // cast with ClassCastException.
                extra = bundle["extra_quick_pay_params"] as QuickPaySubscriptionExtra?
            } else {
                // Keys are checked in order, so if all three are missing the exception names only
                // extra_quick_pay_params.
                throw IllegalArgumentException("Required argument \"extra_quick_pay_params\" is missing and does not have an android:defaultValue")
            }

            // The key spells Type with a capital T. Bundle keys are case-sensitive, so a writer
            // using extra_signed_pay_type_params would hit the missing-argument error below.
            val payment: UserBindPayment?
            if (bundle.containsKey("extra_signed_pay_Type_params")) {
                if (!Parcelable::class.java.isAssignableFrom(UserBindPayment::class.java) && !Serializable::class.java.isAssignableFrom(UserBindPayment::class.java)) {
                    throw UnsupportedOperationException(UserBindPayment::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }

                payment = bundle["extra_signed_pay_Type_params"] as UserBindPayment?
            } else {
                throw IllegalArgumentException("Required argument \"extra_signed_pay_Type_params\" is missing and does not have an android:defaultValue")
            }

            // This is reached only when both earlier keys were present, and it follows the same
            // present-or-throw pattern.
            val level: SinglePaymentLimitLevel?
            if (bundle.containsKey("extra_signed_pay_Type_limit_params")) {
                if (!Parcelable::class.java.isAssignableFrom(SinglePaymentLimitLevel::class.java) && !Serializable::class.java.isAssignableFrom(SinglePaymentLimitLevel::class.java)) {
                    throw UnsupportedOperationException(SinglePaymentLimitLevel::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }

                level = bundle["extra_signed_pay_Type_limit_params"] as SinglePaymentLimitLevel?
            } else {
                throw IllegalArgumentException("Required argument \"extra_signed_pay_Type_limit_params\" is missing and does not have an android:defaultValue")
            }

            // Values are passed by position and must match the constructor order: extra, payment,
            // level.
            return QuickPayBindInfoDetailFragmentArgs(extra, payment, level)
        }
    }
}
