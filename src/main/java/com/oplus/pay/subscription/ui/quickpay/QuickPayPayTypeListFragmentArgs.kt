/*
 * Reads the quick-pay pay-type list screen's argument back out of a Bundle and wraps it in a value
 * object. fromBundle is the static entry point and hands off to readFromBundle, which sets the
 * class loader, requires the "extra_quick_pay_params" key and casts its value. That key is the
 * same one the Directions classes write. Equality, hashing and toString depend only on the single
 * extra, and every method lets PatchProxy return a patch result first.
 */
package com.oplus.pay.subscription.ui.quickpay

import android.os.Bundle
import android.os.Parcelable
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import java.io.Serializable

class QuickPayPayTypeListFragmentArgs(
  val extraQuickPayParams: QuickPaySubscriptionExtra?
) {
  companion object {
    // Robust hot-patch hook; a supported patch result replaces the method body.
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    @JvmStatic
    fun fromBundle(bundle: Bundle): QuickPayPayTypeListFragmentArgs {
      // Passes a null receiver and the static flag to PatchProxy, unlike readFromBundle, because
      // this method is exposed as a JVM static.
      val proxy = PatchProxy.proxy(arrayOf<Any?>(bundle), null, changeQuickRedirect, true, 14069,
          arrayOf<Class<*>>(Bundle::class.java), QuickPayPayTypeListFragmentArgs::class.java)
      if (proxy.isSupported) { return proxy.result as QuickPayPayTypeListFragmentArgs }
      return readFromBundle(bundle)
    }

    fun readFromBundle(bundle: Bundle): QuickPayPayTypeListFragmentArgs {
      val proxy = PatchProxy.proxy(arrayOf<Any?>(bundle), this, changeQuickRedirect, false, 14070,
          arrayOf<Class<*>>(Bundle::class.java), QuickPayPayTypeListFragmentArgs::class.java)
      if (proxy.isSupported) { return proxy.result as QuickPayPayTypeListFragmentArgs }
      // Set before any read so the Bundle can resolve the model classes when it unparcels its
      // contents; a Bundle built elsewhere may otherwise lack a loader that can find
      // QuickPaySubscriptionExtra.
      bundle.classLoader = QuickPayPayTypeListFragmentArgs::class.java.classLoader
      val extraQuickPayParams : QuickPaySubscriptionExtra?
      if (bundle.containsKey("extra_quick_pay_params")) {
        if (Parcelable::class.java.isAssignableFrom(QuickPaySubscriptionExtra::class.java) ||
            Serializable::class.java.isAssignableFrom(QuickPaySubscriptionExtra::class.java)) {
          // If the key holds a value of some other type, this cast throws ClassCastException.
          extraQuickPayParams = bundle.get("extra_quick_pay_params")
              as QuickPaySubscriptionExtra?
        } else {
          throw UnsupportedOperationException(QuickPaySubscriptionExtra::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"extra_quick_pay_params\" is missing and does not have an android:defaultValue")
      }
      return QuickPayPayTypeListFragmentArgs(extraQuickPayParams)
    }
  }

  /**
   * Compares extras with their own equals, so args read from two different Bundles with equal
   * extras compare equal.
   */
  override fun equals(other: Any?): Boolean {
    val proxy = PatchProxy.proxy(arrayOf<Any?>(other), this, changeQuickRedirect, false, 14068,
        arrayOf<Class<*>>(Any::class.java), Boolean::class.javaPrimitiveType)
    if (proxy.isSupported) { return proxy.result as Boolean }
    if (this === other) return true
    if (other == null || other !is QuickPayPayTypeListFragmentArgs) return false
    if (this.extraQuickPayParams != other.extraQuickPayParams) return false
    return true
  }

  override fun hashCode(): Int {
    val proxy = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 14067,
        arrayOf<Class<*>>(), Int::class.javaPrimitiveType)
    if (proxy.isSupported) { return proxy.result as Int }
    // A null extra hashes to 0, matching equals treating two nulls as equal.
    return this.extraQuickPayParams?.hashCode() ?: 0
  }

  override fun toString(): String {
    val proxy = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 14066,
        arrayOf<Class<*>>(), String::class.java)
    if (proxy.isSupported) { return proxy.result as String }
    return "QuickPayPayTypeListFragmentArgs(extraQuickPayParams=${this.extraQuickPayParams})"
  }
}
