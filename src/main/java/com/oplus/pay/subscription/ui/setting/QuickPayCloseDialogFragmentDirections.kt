/*
 * Builds the NavDirections that leave the quick-pay close dialog, either through the close action
 * or through the setting-pass action, and each carries the same optional
 * QuickPaySettingSubscriptionExtra. The two companion factories wrap the params in a private
 * action class. The navigation library then reads that class's actionId to choose the route and
 * its arguments to get the Bundle. arguments stores the params under
 * "extra_quick_pay_setting_params", the same key QuickPayCloseDialogFragmentArgs.readFromBundle
 * requires. Each action class has its own patch hook, and every method checks PatchProxy before
 * running its body.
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
 * desc     : 极速支付签约页面-》关闭弹窗页面导航
 */
class QuickPayCloseDialogFragmentDirections private constructor() {

    /**
     * The outer patch hook, used only by the two factory methods.
     */
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        /**
         * Factory for the close action. Null params are allowed: putParcelable stores a null entry
         * under the key, so a containsKey check on the receiving side still passes and reading it
         * back returns null params.
         */
        fun actionFragmentQuickPayClose(extraQuickPaySettingParams: QuickPaySettingSubscriptionExtra?): NavDirections {
            val patchRedirect = PatchProxy.proxy(arrayOf(extraQuickPaySettingParams), this, changeQuickRedirect, false, 15072, arrayOf<Class<*>>(QuickPaySettingSubscriptionExtra::class.java), NavDirections::class.java)
            return if (patchRedirect.isSupported) {
                (patchRedirect.result as NavDirections)
            } else {
                return ActionFragmentQuickPayClose(extraQuickPaySettingParams)
            }
        }

        /**
         * Works the same way as the close factory but targets R.id.action_fragment_setting_pass;
         * the two directions differ only in actionId.
         */
        fun actionFragmentSettingPass(extraQuickPaySettingParams: QuickPaySettingSubscriptionExtra?): NavDirections {
            val patchRedirect = PatchProxy.proxy(arrayOf(extraQuickPaySettingParams), this, changeQuickRedirect, false, 15071, arrayOf<Class<*>>(QuickPaySettingSubscriptionExtra::class.java), NavDirections::class.java)
            return if (patchRedirect.isSupported) {
                (patchRedirect.result as NavDirections)
            } else {
                return ActionFragmentSettingPass(extraQuickPaySettingParams)
            }
        }
    }

    /**
     * A navigation request that cannot change after it is built. Two instances with equal params
     * are equal, so repeated requests for the same data can be compared.
     */
    private class ActionFragmentQuickPayClose(
        val extraQuickPaySettingParams: QuickPaySettingSubscriptionExtra?, // 请求支付外扩参数
    ) : NavDirections {

        /**
         * Nested patch hook, separate from the outer companion's field and shared only by this
         * class's members.
         */
        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }

        /**
         * Builds a new Bundle on every read. putParcelable is chosen when the extra type is
         * Parcelable and putSerializable otherwise, so Parcelable wins if the type implements
         * both.
         */
        override val arguments: Bundle get() {
            val patchRedirect = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 15059, arrayOf<Class<*>>(), Bundle::class.java)
            return if (patchRedirect.isSupported) {
                patchRedirect.result as Bundle
            } else {
                val result = Bundle()
                if (Parcelable::class.java.isAssignableFrom(QuickPaySettingSubscriptionExtra::class.java)) {
                    result.putParcelable("extra_quick_pay_setting_params", this.extraQuickPaySettingParams as Parcelable?)
                } else {
                    // If the type implements neither interface, this throws instead of leaving the
                    // params out of the Bundle.
                    if (!Serializable::class.java.isAssignableFrom(QuickPaySettingSubscriptionExtra::class.java)) {
                        throw UnsupportedOperationException("${QuickPaySettingSubscriptionExtra::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
                    }
                    result.putSerializable("extra_quick_pay_setting_params", this.extraQuickPaySettingParams as Serializable?)
                }
                return result
            }
        }

        /**
         * Resource id of the navigation action that the navigation graph resolves to a
         * destination.
         */
        override val actionId: Int get() {
            return R.id.action_fragment_quick_pay_close
        }

        /**
         * Only another ActionFragmentQuickPayClose can be equal. An ActionFragmentSettingPass
         * holding the same params is not equal, because its class check fails.
         */
        override fun equals(other: Any?): Boolean {
            val patchRedirect = PatchProxy.proxy(arrayOf(other), this, changeQuickRedirect, false, 15064, arrayOf<Class<*>>(Any::class.java), Boolean::class.java)
            return if (patchRedirect.isSupported) {
                patchRedirect.result as Boolean
            } else when {
                this === other -> return true
                other !is QuickPayCloseDialogFragmentDirections.ActionFragmentQuickPayClose -> return false
                this.extraQuickPaySettingParams != other.extraQuickPaySettingParams -> return false
                else -> true
            }
        }

        /**
         * The hash is the params' hash, or 0 for null, which keeps it in line with equals.
         */
        override fun hashCode(): Int {
            val patchRedirect = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 15063, arrayOf<Class<*>>(), Int::class.java)
            return if (patchRedirect.isSupported) {
                patchRedirect.result as Int
            } else {
                var result = this.extraQuickPaySettingParams?.hashCode() ?: 0
                return result
            }
        }

        /**
         * Names the action class, so the two actions can be told apart in logs even when they hold
         * the same params.
         */
        override fun toString(): String {
            val patchRedirect = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 15062, arrayOf<Class<*>>(), String::class.java)
            return if (patchRedirect.isSupported) {
                patchRedirect.result as String
            } else {
                return "ActionFragmentQuickPayClose(extraQuickPaySettingParams=${this.extraQuickPaySettingParams})"
            }
        }
    }

    /**
     * Mirrors ActionFragmentQuickPayClose with the same Bundle layout; only actionId and the class
     * tested in equals differ.
     */
    private class ActionFragmentSettingPass(
        val extraQuickPaySettingParams: QuickPaySettingSubscriptionExtra?, // 请求支付外扩参数
    ) : NavDirections {

        /**
         * Patch hook for this class alone.
         */
        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }

        /**
         * Writes the params under the same key, choosing Parcelable first and Serializable second,
         * exactly as the close action does.
         */
        override val arguments: Bundle get() {
            val patchRedirect = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 15065, arrayOf<Class<*>>(), Bundle::class.java)
            return if (patchRedirect.isSupported) {
                patchRedirect.result as Bundle
            } else {
                val result = Bundle()
                if (Parcelable::class.java.isAssignableFrom(QuickPaySettingSubscriptionExtra::class.java)) {
                    result.putParcelable("extra_quick_pay_setting_params", this.extraQuickPaySettingParams as Parcelable?)
                } else {
                    // Throws when the extra type is neither Parcelable nor Serializable.
                    if (!Serializable::class.java.isAssignableFrom(QuickPaySettingSubscriptionExtra::class.java)) {
                        throw UnsupportedOperationException("${QuickPaySettingSubscriptionExtra::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
                    }
                    result.putSerializable("extra_quick_pay_setting_params", this.extraQuickPaySettingParams as Serializable?)
                }
                return result
            }
        }

        /**
         * Sends navigation through the setting-pass action instead of the close action.
         */
        override val actionId: Int get() {
            return R.id.action_fragment_setting_pass
        }

        /**
         * Equality needs the same class and equal params; two null params count as equal.
         */
        override fun equals(other: Any?): Boolean {
            val patchRedirect = PatchProxy.proxy(arrayOf(other), this, changeQuickRedirect, false, 15070, arrayOf<Class<*>>(Any::class.java), Boolean::class.java)
            return if (patchRedirect.isSupported) {
                patchRedirect.result as Boolean
            } else when {
                this === other -> return true
                other !is QuickPayCloseDialogFragmentDirections.ActionFragmentSettingPass -> return false
                this.extraQuickPaySettingParams != other.extraQuickPaySettingParams -> return false
                else -> true
            }
        }

        /**
         * Hash of the params, or 0 when they are null.
         */
        override fun hashCode(): Int {
            val patchRedirect = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 15069, arrayOf<Class<*>>(), Int::class.java)
            return if (patchRedirect.isSupported) {
                patchRedirect.result as Int
            } else {
                var result = this.extraQuickPaySettingParams?.hashCode() ?: 0
                return result
            }
        }

        /**
         * Prints the class name and the params.
         */
        override fun toString(): String {
            val patchRedirect = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 15068, arrayOf<Class<*>>(), String::class.java)
            return if (patchRedirect.isSupported) {
                patchRedirect.result as String
            } else {
                return "ActionFragmentSettingPass(extraQuickPaySettingParams=${this.extraQuickPaySettingParams})"
            }
        }
    }
}
