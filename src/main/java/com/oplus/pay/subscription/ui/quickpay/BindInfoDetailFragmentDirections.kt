/*
 * Builds the navigation requests that leave the bind-info detail screen. One goes to the bind-info
 * detail destination with three optional payment objects, and one goes to the quick-pay recommend
 * destination with only the subscription extra. Callers use the companion factories, which return
 * private NavDirections implementations; a navigation controller then reads actionId to pick the
 * graph action and arguments to get a new Bundle. Every method shown first asks PatchProxy whether
 * a patch result is supported and, if it is, returns that result instead of running the code
 * below. Equality and hashing are based on the payloads, so two requests with equal payloads
 * compare equal.
 */
package com.oplus.pay.subscription.ui.quickpay

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.R
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.model.response.SinglePaymentLimitLevel
import com.oplus.pay.subscription.model.response.UserBindPayment
import java.io.Serializable

/**
 * The private constructor leaves the companion factories as the only way in; the class itself
 * holds no state.
 */
class BindInfoDetailFragmentDirections private constructor() {
  companion object {
    // Robust hot-patch hook; a supported patch result replaces the method body.
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    /**
     * Any of the three arguments may be null; nulls are not rejected here and end up as null
     * Bundle entries under their keys.
     */
    fun actionFragmentBindInfoDetail(
      extra: QuickPaySubscriptionExtra?,
      extraBindInfo: UserBindPayment?,
      subPayLimit: SinglePaymentLimitLevel?
    ): NavDirections {
      // The argument array and the parameter-type array list the parameters in declaration order
      // and must be kept in step with the Kotlin signature if it changes.
      val proxy = PatchProxy.proxy(
          arrayOf<Any?>(extra, extraBindInfo, subPayLimit), this, changeQuickRedirect, false,
          14083, arrayOf<Class<*>>(QuickPaySubscriptionExtra::class.java,
          UserBindPayment::class.java, SinglePaymentLimitLevel::class.java),
          NavDirections::class.java)
      // A patch result of any type other than NavDirections fails this cast with
      // ClassCastException.
      if (proxy.isSupported) { return proxy.result as NavDirections }
      return ActionFragmentBindInfoDetail(extra, extraBindInfo, subPayLimit)
    }

    fun actionQuickPayRecommend(extra: QuickPaySubscriptionExtra?): NavDirections {
      val proxy = PatchProxy.proxy(
          arrayOf<Any?>(
            extra), this, changeQuickRedirect, false, 14084, arrayOf<Class<*>>(
          QuickPaySubscriptionExtra::class.java), NavDirections::class.java)
      if (proxy.isSupported) { return proxy.result as NavDirections }
      return ActionQuickPayRecommend(extra)
    }
  }

  /**
   * Keeps the three payloads by reference and reads them only when arguments, equals, hashCode or
   * toString are called, so each Bundle reflects the payloads' state at that moment.
   */
  private class ActionFragmentBindInfoDetail(
    private val extraQuickPayParams: QuickPaySubscriptionExtra?,
    private val extraSignedPayTypeParams: UserBindPayment?,
    private val extraSignedPayTypeLimitParams: SinglePaymentLimitLevel?
  ) : NavDirections {

    companion object {
      @JvmField
      var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * Builds a new Bundle on every read, so a caller can change the result without affecting this
     * object. Each payload is checked for Parcelable first, then Serializable. The checks test the
     * declared classes, not the values, so the same branch runs on every call, and a null value
     * follows that branch too.
     */
    override val arguments: Bundle get() {
      val proxy = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 14071,
          arrayOf<Class<*>>(), Bundle::class.java)
      if (proxy.isSupported) { return proxy.result as Bundle }
      val result = Bundle()
      // If QuickPaySubscriptionExtra implements both interfaces, the Parcelable branch wins
      // because it is tested first.
      if (Parcelable::class.java.isAssignableFrom(QuickPaySubscriptionExtra::class.java)) {
        result.putParcelable("extra_quick_pay_params", this.extraQuickPayParams as Parcelable?)
      } else if(Serializable::class.java.isAssignableFrom(QuickPaySubscriptionExtra::class.java))
          {
        result.putSerializable("extra_quick_pay_params", this.extraQuickPayParams as
            Serializable?)
      } else {
        // Thrown when the Bundle is built, not when the request is constructed, so a request with
        // an unsupported type only fails once navigation reads its arguments.
        throw UnsupportedOperationException(QuickPaySubscriptionExtra::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
      }
      if (Parcelable::class.java.isAssignableFrom(UserBindPayment::class.java)) {
        // The receiving side must read this exact key spelling, including the capital T, because
        // Bundle keys are case-sensitive.
        result.putParcelable("extra_signed_pay_Type_params",
            this.extraSignedPayTypeParams as Parcelable?)
      } else if(Serializable::class.java.isAssignableFrom(UserBindPayment::class.java)) {
        result.putSerializable("extra_signed_pay_Type_params",
            this.extraSignedPayTypeParams as Serializable?)
      } else {
        throw UnsupportedOperationException(UserBindPayment::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      if (Parcelable::class.java.isAssignableFrom(SinglePaymentLimitLevel::class.java)) {
        result.putParcelable("extra_signed_pay_Type_limit_params",
            this.extraSignedPayTypeLimitParams as Parcelable?)
      } else if(Serializable::class.java.isAssignableFrom(SinglePaymentLimitLevel::class.java))
          {
        result.putSerializable("extra_signed_pay_Type_limit_params",
            this.extraSignedPayTypeLimitParams as Serializable?)
      } else {
        throw UnsupportedOperationException(SinglePaymentLimitLevel::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }

    /**
     * The controller uses this generated resource id to find the action from the current
     * destination.
     */
    override val actionId: Int get() = R.id.action_fragment_bind_info_detail

    /**
     * Compares payloads with their own equals, so the result depends on how the model classes
     * define equality; without an override that is identity.
     */
    override fun equals(other: Any?): Boolean {
      val proxy = PatchProxy.proxy(
          arrayOf<Any?>(
            other), this, changeQuickRedirect, false, 14076, arrayOf<Class<*>>(Any::class.java),
          Boolean::class.javaPrimitiveType)
      if (proxy.isSupported) { return proxy.result as Boolean }
      if (this === other) return true
      if (other == null || other !is ActionFragmentBindInfoDetail) return false
      if (this.extraQuickPayParams != other.extraQuickPayParams) return false
      if (this.extraSignedPayTypeParams != other.extraSignedPayTypeParams) return false
      if (this.extraSignedPayTypeLimitParams != other.extraSignedPayTypeLimitParams) return false
      return true
    }

    override fun hashCode(): Int {
      val proxy = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 14075,
          arrayOf<Class<*>>(), Int::class.javaPrimitiveType)
      if (proxy.isSupported) { return proxy.result as Int }
      // A null field adds 0. With payload hashes 1, 2 and 3 the result is (1*31+2)*31+3 = 1026,
      // and a request with all fields null hashes to 0, which matches equals treating nulls as
      // equal.
      var result = this.extraQuickPayParams?.hashCode() ?: 0
      result = 31 * result + (this.extraSignedPayTypeParams?.hashCode() ?: 0)
      result = 31 * result + (this.extraSignedPayTypeLimitParams?.hashCode() ?: 0)
      return result
    }

    /**
     * Each payload is printed with its own toString, and null payloads print as "null".
     */
    override fun toString(): String {
      val proxy = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 14074,
          arrayOf<Class<*>>(), String::class.java)
      if (proxy.isSupported) { return proxy.result as String }
      return buildString {
        append(
            "ActionFragmentBindInfoDetail(extraQuickPayParams=${this@ActionFragmentBindInfoDetail.extraQuickPayParams}")
        append(
            ", extraSignedPayTypeParams=${this@ActionFragmentBindInfoDetail.extraSignedPayTypeParams}")
        append(
            ", extraSignedPayTypeLimitParams=${this@ActionFragmentBindInfoDetail.extraSignedPayTypeLimitParams}")
        append(")")
      }
    }
  }

  /**
   * Request with a single payload; equality and hashing depend only on that one extra.
   */
  private class ActionQuickPayRecommend(
    private val extraQuickPayParams: QuickPaySubscriptionExtra?
  ) : NavDirections {

    companion object {
      @JvmField
      var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override val arguments: Bundle get() {
      val proxy = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 14077,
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
        throw UnsupportedOperationException(QuickPaySubscriptionExtra::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }

    override val actionId: Int get() = R.id.action_quick_pay_recommend

    override fun equals(other: Any?): Boolean {
      val proxy = PatchProxy.proxy(
          arrayOf<Any?>(
            other), this, changeQuickRedirect, false, 14082, arrayOf<Class<*>>(Any::class.java),
          Boolean::class.javaPrimitiveType)
      if (proxy.isSupported) { return proxy.result as Boolean }
      if (this === other) return true
      // This test names this file's private class, so a same-named request from
      // QuickPayFragmentDirections never compares equal to this one, even though it has the same
      // action id and key.
      if (other == null || other !is ActionQuickPayRecommend) return false
      if (this.extraQuickPayParams != other.extraQuickPayParams) return false
      return true
    }

    override fun hashCode(): Int {
      val proxy = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 14081,
          arrayOf<Class<*>>(), Int::class.javaPrimitiveType)
      if (proxy.isSupported) { return proxy.result as Int }
      return this.extraQuickPayParams?.hashCode() ?: 0
    }

    override fun toString(): String {
      val proxy = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 14080,
          arrayOf<Class<*>>(), String::class.java)
      if (proxy.isSupported) { return proxy.result as String }
      return "ActionQuickPayRecommend(extraQuickPayParams=${this.extraQuickPayParams})"
    }
  }
}
