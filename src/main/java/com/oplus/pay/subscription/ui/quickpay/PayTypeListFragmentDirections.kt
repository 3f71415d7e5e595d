/*
 * Builds the single navigation request from the pay-type list screen to the pay-type list
 * destination, carrying one optional QuickPaySubscriptionExtra under "extra_quick_pay_params". The
 * factory returns a private NavDirections: its arguments getter makes a new Bundle on each read,
 * and its actionId names the graph action. Each method lets PatchProxy cut it short with a
 * supported patch result before the built-in logic runs.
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

class PayTypeListFragmentDirections private constructor() {
  companion object {
    // Robust hot-patch hook; a supported patch result replaces the method body.
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    /**
     * The extra may be null and is then stored as a null Bundle entry.
     * QuickPayPayTypeListFragmentArgs.readFromBundle accepts that, since it only requires the key
     * to be present.
     */
    fun actionFragmentPayTypeList(extra: QuickPaySubscriptionExtra?): NavDirections {
      val proxy = PatchProxy.proxy(
          arrayOf<Any?>(
            extra), this, changeQuickRedirect, false, 14297, arrayOf<Class<*>>(
          QuickPaySubscriptionExtra::class.java), NavDirections::class.java)
      if (proxy.isSupported) { return proxy.result as NavDirections }
      return ActionFragmentPayTypeList(extra)
    }
  }

  private class ActionFragmentPayTypeList(
    private val extraQuickPayParams: QuickPaySubscriptionExtra?
  ) : NavDirections {

    companion object {
      @JvmField
      var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override val arguments: Bundle get() {
      val proxy = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 14285,
          arrayOf<Class<*>>(), Bundle::class.java)
      if (proxy.isSupported) { return proxy.result as Bundle }
      // Parcelable is tried before Serializable; the choice depends only on the declared class, so
      // it is the same on every call.
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(QuickPaySubscriptionExtra::class.java)) {
        result.putParcelable("extra_quick_pay_params", this.extraQuickPayParams as Parcelable?)
      } else if(Serializable::class.java.isAssignableFrom(QuickPaySubscriptionExtra::class.java))
          {
        result.putSerializable("extra_quick_pay_params", this.extraQuickPayParams as
            Serializable?)
      } else {
        // Raised only when arguments are read, not when the request is created.
        throw UnsupportedOperationException(QuickPaySubscriptionExtra::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }

    override val actionId: Int get() = R.id.action_fragment_pay_type_list

    override fun equals(other: Any?): Boolean {
      val proxy = PatchProxy.proxy(
          arrayOf<Any?>(
            other), this, changeQuickRedirect, false, 14290, arrayOf<Class<*>>(Any::class.java),
          Boolean::class.javaPrimitiveType)
      if (proxy.isSupported) { return proxy.result as Boolean }
      if (this === other) return true
      // Only instances of this file's private class can be equal; the same-named class in
      // QuickPayFragmentDirections is a different type and compares unequal.
      if (other == null || other !is ActionFragmentPayTypeList) return false
      if (this.extraQuickPayParams != other.extraQuickPayParams) return false
      return true
    }

    override fun hashCode(): Int {
      val proxy = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 14289,
          arrayOf<Class<*>>(), Int::class.javaPrimitiveType)
      if (proxy.isSupported) { return proxy.result as Int }
      // A null payload hashes to 0, consistent with equals treating two null payloads as equal.
      return this.extraQuickPayParams?.hashCode() ?: 0
    }

    override fun toString(): String {
      val proxy = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 14288,
          arrayOf<Class<*>>(), String::class.java)
      if (proxy.isSupported) { return proxy.result as String }
      return "ActionFragmentPayTypeList(extraQuickPayParams=${this.extraQuickPayParams})"
    }
  }
}
