/*
 * Rebuilds the arguments of the quick-pay close dialog from a navigation Bundle and gives them
 * value semantics. fromBundle is the public entry point and hands off to readFromBundle, which
 * requires the "extra_quick_pay_setting_params" key and casts its value back to
 * QuickPaySettingSubscriptionExtra. equals, hashCode and toString all work on that single field.
 * Each method shown first asks PatchProxy whether a patch takes over the call; when one does, the
 * patched result is returned and the body below is skipped.
 */
package com.oplus.pay.subscription.ui.setting

import android.os.Bundle
import android.os.Parcelable
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.subscription.model.QuickPaySettingSubscriptionExtra
import java.io.Serializable

/**
 * desc     : 极速支付签约页面-》关闭弹窗页面传输数据参数
 */
class QuickPayCloseDialogFragmentArgs(
    val extraQuickPaySettingParams: QuickPaySettingSubscriptionExtra?, // 请求极速支付外扩参数
) {

    /**
     * Holds the static patch hook that every PatchProxy.proxy call in this class receives.
     */
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        @JvmStatic
        fun fromBundle(bundle: Bundle): QuickPayCloseDialogFragmentArgs {
            // Static entry point: it passes null as the receiver and true as the static flag,
            // unlike the instance-style call in readFromBundle.
            val patchRedirect = PatchProxy.proxy(arrayOf<Any>(bundle), null, changeQuickRedirect, true, 14891, arrayOf<Class<*>>(Bundle::class.java), QuickPayCloseDialogFragmentArgs::class.java)
            return if (patchRedirect.isSupported) {
                patchRedirect.result as QuickPayCloseDialogFragmentArgs
            } else {
                // Without a patch, reading is delegated to readFromBundle, so both entry points
                // share one parsing routine.
                readFromBundle(bundle)
            }
        }

        fun readFromBundle(bundle: Bundle): QuickPayCloseDialogFragmentArgs {
            val patchRedirect = PatchProxy.proxy(arrayOf<Any>(bundle), this, changeQuickRedirect, false, 14892, arrayOf<Class<*>>(Bundle::class.java), QuickPayCloseDialogFragmentArgs::class.java)
            return if (patchRedirect.isSupported) {
                patchRedirect.result as QuickPayCloseDialogFragmentArgs
            } else {
                var tmpQuickPaySettingParams: QuickPaySettingSubscriptionExtra? = null
                // Must come before the get call below, because the Bundle uses this class loader
                // when it unpacks a Parcelable or Serializable value.
                bundle.classLoader = QuickPayCloseDialogFragmentArgs::class.java.classLoader
                // A missing key throws IllegalArgumentException. A key that is present but holds
                // null is accepted and yields null params.
                if (!bundle.containsKey("extra_quick_pay_setting_params")) {
                    throw IllegalArgumentException("Required argument \"extra_quick_pay_setting_params\" is missing and does not have an android:defaultValue")
                } else {
                    // Rejects an extra type that can travel in a Bundle neither as Parcelable nor
                    // as Serializable.
                    if (!Parcelable::class.java.isAssignableFrom(QuickPaySettingSubscriptionExtra::class.java) && !Serializable::class.java.isAssignableFrom(QuickPaySettingSubscriptionExtra::class.java)) {
                        throw UnsupportedOperationException("${QuickPaySettingSubscriptionExtra::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
                    } else {
                        // A value of some other type stored under this key makes the cast throw
                        // ClassCastException, while null passes through as null.
                        tmpQuickPaySettingParams = bundle.get("extra_quick_pay_setting_params") as QuickPaySettingSubscriptionExtra?
                        return QuickPayCloseDialogFragmentArgs(tmpQuickPaySettingParams)
                    }
                }
            }
        }
    }

    /**
     * Instances are equal when their params compare equal through the extra's own equals; two null
     * params also count as equal.
     */
    override fun equals(other: Any?): Boolean {
        val patchRedirect = PatchProxy.proxy(arrayOf(other), this, changeQuickRedirect, false, 14890, arrayOf<Class<*>>(Any::class.java), Boolean::class.java)
        return if (patchRedirect.isSupported) {
            patchRedirect.result as Boolean
        } else when {
            this === other -> return true
            other !is QuickPayCloseDialogFragmentArgs -> return false
            this.extraQuickPaySettingParams != other.extraQuickPaySettingParams -> return false
            else -> true
        }
    }

    /**
     * Uses the params' hash, or 0 when they are null, so equal instances always hash alike.
     */
    override fun hashCode(): Int {
        val patchRedirect = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 14889, arrayOf<Class<*>>(), Int::class.java)
        return if (patchRedirect.isSupported) {
            patchRedirect.result as Int
        } else {
            this.extraQuickPaySettingParams?.hashCode() ?: 0
        }
    }

    /**
     * Prints the params through their own toString, or "null" when they are absent.
     */
    override fun toString(): String {
        val patchRedirect = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 14888, arrayOf<Class<*>>(), String::class.java)
        return if (patchRedirect.isSupported) {
            patchRedirect.result as String
        } else {
            "QuickPayCloseDialogFragmentArgs(extraQuickPaySettingParams=${this.extraQuickPaySettingParams})"
        }
    }
}
