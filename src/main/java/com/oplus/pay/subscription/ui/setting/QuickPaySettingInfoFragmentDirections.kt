/*
 * Builds the NavDirections for the R.id.action_quick_pay_setting_info navigation action, carrying
 * the optional extra and the scene-type string. actionQuickPaySettingInfo wraps both values in the
 * private ActionQuickPaySettingInfo, and navigation then reads its actionId and arguments.
 * arguments writes both keys that QuickPaySettingInfoFragmentArgs.readFromBundle requires. Because
 * each key is written even when its value is null, nulls still produce a Bundle that parses. Every
 * method checks PatchProxy before its own body.
 */
package com.oplus.pay.subscription.ui.setting

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.R
import com.oplus.pay.subscription.model.QuickPaySettingSubscriptionExtra
import java.io.Serializable

/**
 * desc     : 极速支付签约页面-》导航
 */
class QuickPaySettingInfoFragmentDirections private constructor() {

    /**
     * Outer patch hook, used by the factory alone.
     */
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        /**
         * Both values may be null; neither is checked here.
         */
        fun actionQuickPaySettingInfo(
            extraQuickPaySettingParams: QuickPaySettingSubscriptionExtra?,
            extraQuickPaySettingSceneType: String?
        ): NavDirections {
            // Both arguments are passed along with their declared types so a patch can take over
            // the call.
            val patchRedirect = PatchProxy.proxy(arrayOf(extraQuickPaySettingParams, extraQuickPaySettingSceneType), this, changeQuickRedirect, false, 14916, arrayOf<Class<*>>(QuickPaySettingSubscriptionExtra::class.java, String::class.java), NavDirections::class.java)
            return if (patchRedirect.isSupported) {
                patchRedirect.result as NavDirections
            } else {
                // Without a patch, a new action instance is returned on every call.
                return ActionQuickPaySettingInfo(extraQuickPaySettingParams, extraQuickPaySettingSceneType)
            }
        }
    }

    /**
     * A navigation request that cannot change after it is built; equality and hashing cover both
     * fields.
     */
    private class ActionQuickPaySettingInfo(
        val extraQuickPaySettingParams: QuickPaySettingSubscriptionExtra?, // 请求支付外扩参数
        val extraQuickPaySettingSceneType:String? // 请求支付(此页面对应为签约)当前的的场景类型
    ) : NavDirections {

        /**
         * Patch hook private to this nested class.
         */
        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }

        /**
         * Builds a new Bundle on each read, with the params under one key and the scene type under
         * another.
         */
        override val arguments: Bundle get() {
            val patchRedirect = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 14910, arrayOf<Class<*>>(), Bundle::class.java)
            return if (patchRedirect.isSupported) {
                patchRedirect.result as Bundle
            } else {
                val result = Bundle()
                // Parcelable is preferred; Serializable is used only when the type is not
                // Parcelable.
                if (Parcelable::class.java.isAssignableFrom(QuickPaySettingSubscriptionExtra::class.java)) {
                    result.putParcelable("extra_quick_pay_setting_params", this.extraQuickPaySettingParams as Parcelable?)
                } else {
                    // Throws when the type is neither, so the params are never dropped without
                    // notice.
                    if (!Serializable::class.java.isAssignableFrom(QuickPaySettingSubscriptionExtra::class.java)) {
                        throw UnsupportedOperationException("${QuickPaySettingSubscriptionExtra::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
                    }
                    result.putSerializable("extra_quick_pay_setting_params", this.extraQuickPaySettingParams as Serializable?)
                }
                // Written even when the scene type is null, so the reading side's containsKey
                // check for this key still passes.
                result.putString("extra_quick_pay_setting_scene_type", this.extraQuickPaySettingSceneType)
                return result
            }
        }

        /**
         * Fixed action id that the navigation graph resolves to its destination.
         */
        override val actionId: Int get() {
            return R.id.action_quick_pay_setting_info
        }

        /**
         * Requires the same class, then equal params, then an equal scene type, in that order.
         */
        override fun equals(other: Any?): Boolean {
            val patchRedirect = PatchProxy.proxy(arrayOf(other), this, changeQuickRedirect, false, 14915, arrayOf<Class<*>>(Any::class.java), Boolean::class.java)
            return if (patchRedirect.isSupported) {
                patchRedirect.result as Boolean
            } else when {
                this === other -> return true
                other !is QuickPaySettingInfoFragmentDirections.ActionQuickPaySettingInfo -> return false
                this.extraQuickPaySettingParams != other.extraQuickPaySettingParams -> return false
                else -> this.extraQuickPaySettingSceneType == other.extraQuickPaySettingSceneType
            }
        }

        /**
         * Mirrors the Args hash: 31 times the params' hash, plus the scene-type hash, with null
         * counting as 0.
         */
        override fun hashCode(): Int {
            val patchRedirect = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 14914, arrayOf<Class<*>>(), Int::class.java)
            return if (patchRedirect.isSupported) {
                patchRedirect.result as Int
            } else {
                var result = this.extraQuickPaySettingParams?.hashCode() ?: 0
                result = 31 * result + (this.extraQuickPaySettingSceneType?.hashCode() ?: 0)
                return result
            }
        }

        /**
         * Prints both fields, which helps when comparing the outgoing Bundle with the parsed Args.
         */
        override fun toString(): String {
            val patchRedirect = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 14913, arrayOf<Class<*>>(), String::class.java)
            return if (patchRedirect.isSupported) {
                patchRedirect.result as String
            } else {
                return "ActionQuickPaySettingInfo(extraQuickPaySettingParams=${this.extraQuickPaySettingParams}, extraQuickPaySettingSceneType=${this.extraQuickPaySettingSceneType})"
            }
        }
    }
}
