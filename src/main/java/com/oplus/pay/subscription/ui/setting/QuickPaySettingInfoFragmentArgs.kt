/*
 * Rebuilds the setting-info screen's arguments, an optional quick-pay extra and a scene-type
 * string, from a navigation Bundle and gives them value semantics. fromBundle hands off to
 * readFromBundle, which reads the extra first and then the scene type and requires both keys to be
 * present. equals, hashCode and toString cover both fields in that same order. The two keys match
 * those written by QuickPaySettingInfoFragmentDirections, so a Bundle built there can be parsed
 * here. As in the other classes, each method checks PatchProxy first.
 */
package com.oplus.pay.subscription.ui.setting

import android.os.Bundle
import android.os.Parcelable
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.subscription.model.QuickPaySettingSubscriptionExtra
import java.io.Serializable

/**
 * desc     : 极速支付签约页面-》使用页面进行传值
 */
class QuickPaySettingInfoFragmentArgs(
    val extraQuickPaySettingParams: QuickPaySettingSubscriptionExtra?, // 请求极速支付外扩参数
    val extraQuickPaySettingSceneType: String? // 请求极速支付(此页面对应为签约)的场景类型
) {

    /**
     * Static patch hook shared by every method of this class.
     */
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        @JvmStatic
        fun fromBundle(bundle: Bundle): QuickPaySettingInfoFragmentArgs {
            // Static call form: null receiver and static flag true.
            val patchRedirect = PatchProxy.proxy(arrayOf<Any>(bundle), null, changeQuickRedirect, true, 15057, arrayOf<Class<*>>(Bundle::class.java), QuickPaySettingInfoFragmentArgs::class.java)
            return if (patchRedirect.isSupported) {
                patchRedirect.result as QuickPaySettingInfoFragmentArgs
            } else {
                // Without a patch, the single parsing routine in readFromBundle runs.
                readFromBundle(bundle)
            }
        }

        fun readFromBundle(bundle: Bundle): QuickPaySettingInfoFragmentArgs {
            // The instance-style patch check, made against the companion.
            val patchRedirect = PatchProxy.proxy(arrayOf<Any>(bundle), this, changeQuickRedirect, false, 15058, arrayOf<Class<*>>(Bundle::class.java), QuickPaySettingInfoFragmentArgs::class.java)
            return if (patchRedirect.isSupported) {
                patchRedirect.result as QuickPaySettingInfoFragmentArgs
            } else {
                var quickPaySettingParams: QuickPaySettingSubscriptionExtra? = null
                // Set before the first get so the Bundle can unpack the extra with this module's
                // classes.
                bundle.classLoader = QuickPaySettingInfoFragmentArgs::class.java.classLoader
                // The params key is checked first, so a Bundle missing both keys reports the
                // params key in its error.
                if (!bundle.containsKey("extra_quick_pay_setting_params")) {
                    throw IllegalArgumentException("Required argument \"extra_quick_pay_setting_params\" is missing and does not have an android:defaultValue")
                } else {
                    // Rejects an extra type that is neither Parcelable nor Serializable.
                    if (!Parcelable::class.java.isAssignableFrom(QuickPaySettingSubscriptionExtra::class.java) && !Serializable::class.java.isAssignableFrom(QuickPaySettingSubscriptionExtra::class.java)) {
                        throw UnsupportedOperationException("${QuickPaySettingSubscriptionExtra::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
                    } else {
                        // A key that is present but holds null gives null params; a value of
                        // another type makes the cast throw ClassCastException.
                        quickPaySettingParams = bundle.get("extra_quick_pay_setting_params") as QuickPaySettingSubscriptionExtra?
                        if (!bundle.containsKey("extra_quick_pay_setting_scene_type")) {
                            throw IllegalArgumentException("Required argument \"extra_quick_pay_setting_scene_type\" is missing and does not have an android:defaultValue")
                        } else {
                            // getString gives null when the stored value is null or is not a
                            // String, so either case produces a null scene type rather than an
                            // exception.
                            return QuickPaySettingInfoFragmentArgs(
                                quickPaySettingParams,
                                bundle.getString("extra_quick_pay_setting_scene_type")
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Params are compared first, and a mismatch there returns false without checking the scene
     * type; both fields must match for equality.
     */
    override fun equals(other: Any?): Boolean {
        val patchRedirect = PatchProxy.proxy(arrayOf(other), this, changeQuickRedirect, false, 15056, arrayOf<Class<*>>(Any::class.java), Boolean::class.java)
        return if (patchRedirect.isSupported) {
            patchRedirect.result as Boolean
        } else when {
            this === other -> return true
            other !is QuickPaySettingInfoFragmentArgs -> return false
            this.extraQuickPaySettingParams != other.extraQuickPaySettingParams -> return false
            else -> this.extraQuickPaySettingSceneType == other.extraQuickPaySettingSceneType
        }
    }

    /**
     * Combines the two fields in the same order that equals uses.
     */
    override fun hashCode(): Int {
        val patchRedirect = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 15055, arrayOf<Class<*>>(), Int::class.java)
        return if (patchRedirect.isSupported) {
            patchRedirect.result as Int
        } else {
            var result = this.extraQuickPaySettingParams?.hashCode() ?: 0
            // With params hash h and scene hash s, the result is 31*h + s; both fields null gives
            // 31*0 + 0 = 0.
            result = 31 * result + (this.extraQuickPaySettingSceneType?.hashCode() ?: 0)
            result
        }
    }

    /**
     * Prints both fields in declaration order.
     */
    override fun toString(): String {
        val patchRedirect = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 15054, arrayOf<Class<*>>(), String::class.java)
        return if (patchRedirect.isSupported) {
            patchRedirect.result as String
        } else {
            "QuickPaySettingInfoFragmentArgs(extraQuickPaySettingParams=${this.extraQuickPaySettingParams}, extraQuickPaySettingSceneType=${this.extraQuickPaySettingSceneType})"
        }
    }
}
