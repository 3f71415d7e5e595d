/*
 * Builds the two navigation requests that leave the quick-pay screen, one to the recommend
 * destination and one to the pay-type list destination. Each carries one optional
 * QuickPaySubscriptionExtra under "extra_quick_pay_params". Callers go through the companion
 * factories and get private NavDirections back; the navigation controller reads actionId to pick
 * the action and arguments to get the Bundle. Both request classes follow the same pattern: they
 * consult PatchProxy first in every method, build a Bundle on demand, and base equality and
 * hashing only on the payload. Requests from here never equal same-named requests from the other
 * Directions files, because each file's classes are private and distinct types.
 */
package com.oplus.pay.subscription.ui.quickpay

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.R
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import java.io.Serializable

/**
 * Never instantiated; only the companion factories are used.
 */
class QuickPayFragmentDirections private constructor() {
  companion object {
    // Robust hot-patch hook; a supported patch result replaces the method body.
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    /**
     * Returns a request whose actionId is R.id.action_quick_pay_recommend, with the extra passed
     * through as given, including null.
     */
    fun actionQuickPayRecommend(extra: QuickPaySubscriptionExtra?): NavDirections {
      val proxy = PatchProxy.proxy(
          arrayOf<Any?>(
            extra), this, changeQuickRedirect, false, 14021, arrayOf<Class<*>>(
          QuickPaySubscriptionExtra::class.java), NavDirections::class.java)
      if (proxy.isSupported) { return proxy.result as NavDirections }
      return ActionQuickPayRecommend(extra)
    }

    /**
     * Targets R.id.action_fragment_pay_type_list. It uses the same argument key as
     * actionQuickPayRecommend, so the destination reads the extra the same way whichever action
     * led to it.
     */
    fun actionFragmentPayTypeList(extra: QuickPaySubscriptionExtra?): NavDirections {
      val proxy = PatchProxy.proxy(
          arrayOf<Any?>(
            extra), this, changeQuickRedirect, false, 14022, arrayOf<Class<*>>(
          QuickPaySubscriptionExtra::class.java), NavDirections::class.java)
      if (proxy.isSupported) { return proxy.result as NavDirections }
      return ActionFragmentPayTypeList(extra)
    }
  }

  private class ActionQuickPayRecommend(
    private val extraQuickPayParams: QuickPaySubscriptionExtra?
  ) : NavDirections {

    companion object {
      @JvmField
      var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * Makes a new Bundle on each call; with a null extra the Bundle still holds the key, mapped to
     * null.
     */
    override val arguments: Bundle get() {
      val proxy = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 14015,
          arrayOf<Class<*>>(), Bundle::class.java)
      if (proxy.isSupported) { return proxy.result as Bundle }
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(QuickPaySubscriptionExtra::class.java)) {
        result.putParcelable("extra_quick_pay_params", this.extraQuickPayParams as Parcelable?)
      } else if(Serializable::class.java.isAssignableFrom(QuickPaySubscriptionExtra::class.java))
          {
        result.putSerializable("extra_quick_pay_params", this.extraQuickPayParams as
            Serializable?)
      } else {
        // Only reached if QuickPaySubscriptionExtra implements neither interface, and it fails
        // when the controller reads arguments, not when the factory is called.
        throw UnsupportedOperationException(QuickPaySubscriptionExtra::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }

    override val actionId: Int get() = R.id.action_quick_pay_recommend

    /**
     * Relies on QuickPaySubscriptionExtra.equals, so two requests wrapping distinct but equal
     * extras compare equal.
     */
    override fun equals(other: Any?): Boolean {
      val proxy = PatchProxy.proxy(
          arrayOf<Any?>(
            other), this, changeQuickRedirect, false, 14020, arrayOf<Class<*>>(Any::class.java),
          Boolean::class.javaPrimitiveType)
      if (proxy.isSupported) { return proxy.result as Boolean }
      if (this === other) return true
      if (other == null || other !is ActionQuickPayRecommend) return false
      if (this.extraQuickPayParams != other.extraQuickPayParams) return false
      return true
    }

    override fun hashCode(): Int {
      val proxy = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 14019,
          arrayOf<Class<*>>(), Int::class.javaPrimitiveType)
      if (proxy.isSupported) { return proxy.result as Int }
      // A null extra hashes to 0, consistent with equals treating two nulls as equal.
      return this.extraQuickPayParams?.hashCode() ?: 0
    }

    override fun toString(): String {
      val proxy = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 14018,
          arrayOf<Class<*>>(), String::class.java)
      if (proxy.isSupported) { return proxy.result as String }
      return "ActionQuickPayRecommend(extraQuickPayParams=${this.extraQuickPayParams})"
    }
  }

  /**
   * Matches ActionQuickPayRecommend except for actionId, so any change to how the argument is
   * encoded has to be made in both classes to keep them consistent.
   */
  private class ActionFragmentPayTypeList(
    private val extraQuickPayParams: QuickPaySubscriptionExtra?
  ) : NavDirections {

    companion object {
      @JvmField
      var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override val arguments: Bundle get() {
      val proxy = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 14009,
          arrayOf<Class<*>>(), Bundle::class.java)
      if (proxy.isSupported) { return proxy.result as Bundle }
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(QuickPaySubscriptionExtra::class.java)) {
        // Parcelable wins over Serializable when both apply, because it is tested first.
        result.putParcelable("extra_quick_pay_params", this.extraQuickPayParams as Parcelable?)
      } else if(Serializable::class.java.isAssignableFrom(QuickPaySubscriptionExtra::class.java))
          {
        result.putSerializable("extra_quick_pay_params", this.extraQuickPayParams as
            Serializable?)
      } else {
        throw UnsupportedOperationException(QuickPaySubscriptionExtra::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }

    override val actionId: Int get() = R.id.action_fragment_pay_type_list

    override fun equals(other: Any?): Boolean {
      val proxy = PatchProxy.proxy(
          arrayOf<Any?>(
            other), this, changeQuickRedirect, false, 14014, arrayOf<Class<*>>(Any::class.java),
          Boolean::class.javaPrimitiveType)
      if (proxy.isSupported) { return proxy.result as Boolean }
      if (this === other) return true
      // The type check keeps this unequal to an ActionQuickPayRecommend that wraps the same extra,
      // which is correct because their action ids differ.
      if (other == null || other !is ActionFragmentPayTypeList) return false
      if (this.extraQuickPayParams != other.extraQuickPayParams) return false
      return true
    }

    override fun hashCode(): Int {
      val proxy = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 14013,
          arrayOf<Class<*>>(), Int::class.javaPrimitiveType)
      if (proxy.isSupported) { return proxy.result as Int }
      return this.extraQuickPayParams?.hashCode() ?: 0
    }

    override fun toString(): String {
      val proxy = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 14012,
          arrayOf<Class<*>>(), String::class.java)
      if (proxy.isSupported) { return proxy.result as String }
      // Prints the extra with its own toString; a null extra prints as "null".
      return "ActionFragmentPayTypeList(extraQuickPayParams=${this.extraQuickPayParams})"
    }
  }
}
