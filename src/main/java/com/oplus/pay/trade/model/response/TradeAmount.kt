/*
 * Holds one trade response's payment breakdown and moves it between processes as a Parcelable. The
 * breakdown is an amount string, coin, credit, voucher and discount figures as nullable Ints, and
 * voucher and channel identifiers. writeToParcel and CREATOR.createFromParcel must stay in
 * lockstep: fields go out and come back in constructor order, and each nullable Int is preceded by
 * a presence flag. Every method except describeContents first hands the call to the Robust
 * PatchProxy with the companion field changeQuickRedirect. It runs its own body only when no patch
 * reports the call as supported.
 */
package com.oplus.pay.trade.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

/*─────────────────────────────────────────────────────┐
 │                                                    │
 │                    data                            │
 │                                                    │
 └────────────────────────────────────────────────────*/
@Keep
data class TradeAmount(
	/** 实际支付金额  */
	val actualAmount: String?,

	/** 可币支付金额  */
	val cocoinPayAmount: Int?,

	/** 可币抵扣金额  */
	val cocoinDeductAmount: Int?,

	/** 实际使用的信用点数量  */
	val actualCreditCount: Int?,

	/** 信用支付金额  */
	val creditDeductAmount: Int?,

	/** 优惠券抵扣金额  */
	val voucherDeductAmount: Int?,

	/** 权益ID  */
	val voucherId: String?,

	/** 虚拟货品权益对象  */
	val virtualVoucher: String?,

	/** 优惠金额  */
	val combineDiscountAmount: Int?,

	/** 通道路由id  */
	val channelRouteId: String?,

	/** 支付通道code  */
	val channelCode: String?,

	/** 通道支付场景  */
	val channelPaymentScene: String?,
) : Parcelable {

	/*────────────────────────────────────────────┐
	 │                    system                  │
	 └───────────────────────────────────────────*/
	override fun describeContents(): Int {
		// writeToParcel writes no file descriptors, so no content flags are reported.
		return 0
	}

	/**
	 * Compares all twelve fields with ==, so a null and a 0 in the same Int field are unequal even
	 * though hashCode maps both to 0.
	 */
	override fun equals(other: Any?): Boolean {
		// When a Robust patch handles this method and reports isSupported, its Boolean replaces
		// the comparison below; the other proxied methods use the same guard.
		val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(other), this, changeQuickRedirect, false, 16806, arrayOf<Class<*>?>(Any::class.java), Boolean::class.javaPrimitiveType)
		if (proxyResult.isSupported) {
			return proxyResult.result as Boolean
		}
		if (this === other) return true
		if (other !is TradeAmount) return false
		if (actualAmount != other.actualAmount) return false
		if (cocoinPayAmount != other.cocoinPayAmount) return false
		if (cocoinDeductAmount != other.cocoinDeductAmount) return false
		if (actualCreditCount != other.actualCreditCount) return false
		if (creditDeductAmount != other.creditDeductAmount) return false
		if (voucherDeductAmount != other.voucherDeductAmount) return false
		if (voucherId != other.voucherId) return false
		if (virtualVoucher != other.virtualVoucher) return false
		if (combineDiscountAmount != other.combineDiscountAmount) return false
		if (channelRouteId != other.channelRouteId) return false
		if (channelCode != other.channelCode) return false
		if (channelPaymentScene != other.channelPaymentScene) return false

		return true
	}

	/**
	 * Folds the fields in constructor order with factor 31, using 0 for null and the value itself
	 * for each Int. For example, with actualAmount null and cocoinPayAmount 2, result goes 0, then
	 * 2, then 62 after a null cocoinDeductAmount. Int arithmetic wraps on overflow.
	 */
	override fun hashCode(): Int {
		val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 16805, arrayOf<Class<*>?>(), Int::class.javaPrimitiveType)
		if (proxyResult.isSupported) {
			return proxyResult.result as Int
		}
		var result = actualAmount?.hashCode() ?: 0
		result = 31 * result + (cocoinPayAmount ?: 0)
		result = 31 * result + (cocoinDeductAmount ?: 0)
		result = 31 * result + (actualCreditCount ?: 0)
		result = 31 * result + (creditDeductAmount ?: 0)
		result = 31 * result + (voucherDeductAmount ?: 0)
		result = 31 * result + (voucherId?.hashCode() ?: 0)
		result = 31 * result + (virtualVoucher?.hashCode() ?: 0)
		result = 31 * result + (combineDiscountAmount ?: 0)
		result = 31 * result + (channelRouteId?.hashCode() ?: 0)
		result = 31 * result + (channelCode?.hashCode() ?: 0)
		result = 31 * result + (channelPaymentScene?.hashCode() ?: 0)
		return result
	}

	override fun toString(): String {
		val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 16804, arrayOf<Class<*>?>(), String::class.java)
		if (proxyResult.isSupported) {
			return proxyResult.result as String
		}
			// Null fields print as null.
			return "TradeAmount(actualAmount=$actualAmount, cocoinPayAmount=$cocoinPayAmount, cocoinDeductAmount=$cocoinDeductAmount, actualCreditCount=$actualCreditCount, creditDeductAmount=$creditDeductAmount, voucherDeductAmount=$voucherDeductAmount, voucherId=$voucherId, virtualVoucher=$virtualVoucher, combineDiscountAmount=$combineDiscountAmount, channelRouteId=$channelRouteId, channelCode=$channelCode, channelPaymentScene=$channelPaymentScene)"
	}

	companion object {
		@JvmField val CREATOR = object : Parcelable.Creator<TradeAmount> {
			// Reads mirror writeToParcel one for one, and each flag is read before its value, so a
			// 0 flag gives null without consuming another slot. Reordering either side shifts
			// every later field.
			override fun createFromParcel(parcel: Parcel): TradeAmount {
				val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(parcel), this, changeQuickRedirect, false, 16810, arrayOf<Class<*>?>(Parcel::class.java), Any::class.java)
				if (proxyResult.isSupported) {
					return proxyResult.result as TradeAmount
				}
				// 可空的 Int 字段前有一个标记位，0 表示 null
				return TradeAmount(
					parcel.readString(),
					if (parcel.readInt() == 0) null else parcel.readInt(),
					if (parcel.readInt() == 0) null else parcel.readInt(),
					if (parcel.readInt() == 0) null else parcel.readInt(),
					if (parcel.readInt() == 0) null else parcel.readInt(),
					if (parcel.readInt() == 0) null else parcel.readInt(),
					parcel.readString(),
					parcel.readString(),
					if (parcel.readInt() == 0) null else parcel.readInt(),
					parcel.readString(),
					parcel.readString(),
					parcel.readString(),
				)
			}

			// Parcel uses this to allocate typed arrays, whose slots start null.
			override fun newArray(size: Int): Array<TradeAmount?> {
				val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(size), this, changeQuickRedirect, false, 16809, arrayOf<Class<*>?>(Int::class.javaPrimitiveType), Array<Any>::class.java)
				if (proxyResult.isSupported) {
					@Suppress("UNCHECKED_CAST")
					return proxyResult.result as Array<TradeAmount?>
				}
					return arrayOfNulls(size)
			}
		}

		/** Robust 热修复的补丁重定向  */
		@JvmField var changeQuickRedirect: ChangeQuickRedirect? = null
	}

	/**
	 * Strings are written directly, and each nullable Int is written as a lone 0 or as 1 followed
	 * by the value. For example, cocoinPayAmount 120 becomes 1, 120, and null becomes just 0. A
	 * new field must go in at the same position here and in createFromParcel.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		// If a patch handles the write, nothing below is written.
		if (PatchProxy.proxy(arrayOf<Any?>(parcel, flags), this, changeQuickRedirect, false, 16807, arrayOf<Class<*>?>(Parcel::class.java, Int::class.javaPrimitiveType), Void.TYPE).isSupported) {
			return
		}
		parcel.writeString(actualAmount)
		if (cocoinPayAmount == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(cocoinPayAmount)
		}
		if (cocoinDeductAmount == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(cocoinDeductAmount)
		}
		if (actualCreditCount == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(actualCreditCount)
		}
		if (creditDeductAmount == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(creditDeductAmount)
		}
		if (voucherDeductAmount == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(voucherDeductAmount)
		}
		// The two voucher strings sit between voucherDeductAmount and combineDiscountAmount,
		// matching the reader's order.
		parcel.writeString(voucherId)
		parcel.writeString(virtualVoucher)
		if (combineDiscountAmount == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(combineDiscountAmount)
		}
		parcel.writeString(channelRouteId)
		parcel.writeString(channelCode)
		parcel.writeString(channelPaymentScene)
	}
}
