/*
 * Builds the two navigation actions that leave the quick-pay recommend screen, each carrying one
 * QuickPaySubscriptionExtra. The companion factories return a private NavDirections data class
 * unless the Robust patch proxy supplies a replacement. Navigation then reads actionId to pick the
 * destination and arguments to get the Bundle. Both actions write the extra under
 * extra_quick_pay_params, the key that the Args classes in this package require when reading.
 */
package com.oplus.pay.subscription.ui.quickpay

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.oplus.pay.R
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import java.io.Serializable

class QuickPayRecommendFragmentDirections {

    companion object {
        // Robust hot-fix hook
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        /**
         * Returns a direction whose actionId is action_fragment_recommend_channel. A null extra is
         * allowed and is carried as a null value, not dropped.
         */
        fun actionFragmentRecommendChannel(
            extra: QuickPaySubscriptionExtra?
        ): NavDirections {
            val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(extra), this, changeQuickRedirect, false, 14210, arrayOf<Class<*>>(QuickPaySubscriptionExtra::class.java), NavDirections::class.java)
            if (proxyResult.isSupported) {
                return proxyResult.result as NavDirections
            } else {
                return ActionFragmentRecommendChannel(extra)
            }
        }

        /**
         * This matches actionFragmentRecommendChannel except that it targets
         * action_fragment_pay_type_list.
         */
        fun actionFragmentPayTypeList(
            extra: QuickPaySubscriptionExtra?
        ): NavDirections {
            val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(extra), this, changeQuickRedirect, false, 14211, arrayOf<Class<*>>(QuickPaySubscriptionExtra::class.java), NavDirections::class.java)
            if (proxyResult.isSupported) {
                return proxyResult.result as NavDirections
            } else {
                return ActionFragmentPayTypeList(extra)
            }
        }
    }

    /**
     * Because it is a data class, two instances with equal extras compare equal and share a hash
     * code.
     */
    private data class ActionFragmentRecommendChannel(
        val extraQuickPayParams: QuickPaySubscriptionExtra?
    ) : NavDirections {

        override val actionId: Int
            get() = R.id.action_fragment_recommend_channel

        /**
         * A new Bundle is built on every read, so changing one returned Bundle does not affect
         * later reads.
         */
        override val arguments: Bundle
            @Suppress("CAST_NEVER_SUCCEEDS")
            get() {
                // The proxy is consulted first on each read. When the patch supports this getter,
                // its Bundle is returned and the default building below is skipped.
                val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect,
                        false, 14204, arrayOf<Class<*>>(), Bundle::class.java)
                if (proxyResult.isSupported) {
                    return proxyResult.result as Bundle
                } else {
                    val result = Bundle()
                    // Parcelable is tested before Serializable, so a type implementing both is
                    // stored with putParcelable.
                    if (Parcelable::class.java.isAssignableFrom(QuickPaySubscriptionExtra::class.java)) {
                        // With a null extra the key is still written with a null value. The
                        // receiving containsKey check is therefore true and the required-argument
                        // check passes.
                        result.putParcelable("extra_quick_pay_params", this.extraQuickPayParams as Parcelable?)
                    } else if (Serializable::class.java.isAssignableFrom(QuickPaySubscriptionExtra::class.java)) {
                        result.putSerializable("extra_quick_pay_params", this.extraQuickPayParams as Serializable?)
                    } else {
                        // This is reached only if the declared type implements neither interface;
                        // an enum type takes the Serializable branch.
                        throw UnsupportedOperationException(QuickPaySubscriptionExtra::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                    }

                    return result
                }
            }

        /**
         * The arguments getter reads this field rather than the one in the outer companion, so
         * each action has its own redirect slot.
         */
        companion object {
            // Robust hot-fix hook
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }
    }

    /**
     * This differs from ActionFragmentRecommendChannel only in its actionId and the identifier it
     * passes to the proxy; the Bundle layout is the same.
     */
    private data class ActionFragmentPayTypeList(
        val extraQuickPayParams: QuickPaySubscriptionExtra?
    ) : NavDirections {

        override val actionId: Int
            get() = R.id.action_fragment_pay_type_list

        override val arguments: Bundle
            @Suppress("CAST_NEVER_SUCCEEDS")
            get() {
                val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect,
                        false, 14198, arrayOf<Class<*>>(), Bundle::class.java)
                if (proxyResult.isSupported) {
                    return proxyResult.result as Bundle
                } else {
                    val result = Bundle()
                    // The order is the same as in ActionFragmentRecommendChannel: Parcelable wins
                    // when both interfaces apply.
                    if (Parcelable::class.java.isAssignableFrom(QuickPaySubscriptionExtra::class.java)) {
                        result.putParcelable("extra_quick_pay_params", this.extraQuickPayParams as Parcelable?)
                    } else if (Serializable::class.java.isAssignableFrom(QuickPaySubscriptionExtra::class.java)) {
                        result.putSerializable("extra_quick_pay_params", this.extraQuickPayParams as Serializable?)
                    } else {
                        throw UnsupportedOperationException(QuickPaySubscriptionExtra::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                    }

                    return result
                }
            }

        companion object {
            // Robust hot-fix hook
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }
    }
}
