/*
 * Holds the one navigation argument of the quick-pay setting pass dialog and rebuilds it from a
 * Bundle. fromBundle requires the "extra_quick_pay_setting_params" key, checks that the extra type
 * can travel in a Bundle, and wraps the stored value; equals, hashCode and toString all work from
 * that single field. Every method first offers its call to PatchProxy with changeQuickRedirect and
 * returns that result when it is reported as supported.
 */
package com.oplus.pay.subscription.ui.setting

import android.os.Bundle
import android.os.Parcelable
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.subscription.model.QuickPaySettingSubscriptionExtra
import java.io.Serializable

class QuickPaySettingPassDialogFragmentArgs(
    val extraQuickPaySettingParams: QuickPaySettingSubscriptionExtra?
) {

    companion object {
        /**
         * Instance methods read this companion field too, so one redirect serves the whole class;
         * it starts null.
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        @JvmStatic
        fun fromBundle(bundle: Bundle): QuickPaySettingPassDialogFragmentArgs {
            val result = PatchProxy.proxy(arrayOf<Any?>(bundle), this, changeQuickRedirect, false, 15106, arrayOf(Bundle::class.java), QuickPaySettingPassDialogFragmentArgs::class.java)
            if (result.isSupported) {
                return result.result as QuickPaySettingPassDialogFragmentArgs
            }

            // Set before any read so the Bundle can unparcel the custom extra type through this
            // class's loader.
            bundle.classLoader = QuickPaySettingPassDialogFragmentArgs::class.java.classLoader
            val __extraQuickPaySettingParams : QuickPaySettingSubscriptionExtra?
            if (bundle.containsKey("extra_quick_pay_setting_params")) {
                // The check is on the declared class, not the stored value, so for a given build
                // this branch either always reads or always throws.
                if (Parcelable::class.java.isAssignableFrom(QuickPaySettingSubscriptionExtra::class.java) || Serializable::class.java.isAssignableFrom(
                        QuickPaySettingSubscriptionExtra::class.java)) {
                    // The cast throws ClassCastException if the key holds a value of another type.
                    __extraQuickPaySettingParams = bundle.get("extra_quick_pay_setting_params") as QuickPaySettingSubscriptionExtra?
                } else {
                    throw UnsupportedOperationException(QuickPaySettingSubscriptionExtra::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"extra_quick_pay_setting_params\" is missing and does not have an android:defaultValue")
            }
            return QuickPaySettingPassDialogFragmentArgs(__extraQuickPaySettingParams)
        }
    }
    public override fun equals(other: Any?): Boolean {
        val result = PatchProxy.proxy(arrayOf(other), this, changeQuickRedirect, false, 15104, arrayOf(Any::class.java), Boolean::class.java)
        if (result.isSupported) {
            return result.result as Boolean
        }

        if (this === other) return true
        if (other !is QuickPaySettingPassDialogFragmentArgs) return false
        // Extras are compared with their own equals, so two args that both wrap null are equal.
        if (extraQuickPaySettingParams != other.extraQuickPaySettingParams) return false
        return true
    }

    public override fun hashCode(): Int {
        val result = PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 15103, arrayOf(), Int::class.java)
        if (result.isSupported) {
            return result.result as Int
        }
        // A null extra hashes to 0, which keeps hashCode consistent with equals.
        return extraQuickPaySettingParams?.hashCode() ?: 0
    }

    public override fun toString(): String {
        val result = PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 15102, arrayOf(), String::class.java)
        if (result.isSupported) {
            return result.result as String
        }
        return "QuickPaySettingPassDialogFragmentArgs(extraQuickPaySettingParams=$extraQuickPaySettingParams)"
    }
}
