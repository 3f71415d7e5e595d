/*
 * Carries the list of payment aggregates and the tracking data returned with them, and parcels
 * both as one object. As in FreePwdInfo, every method first offers its call to Robust's PatchProxy
 * with the shared changeQuickRedirect and returns the proxied result when isSupported is true.
 * Nested values are not flattened: each PaymentAggregate and the TrackData write and read
 * themselves through their own writeToParcel and CREATOR, so this class only adds presence flags
 * and the list length around them.
 */
package com.oplus.pay.trade.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

/**
 * 支付方式和渠道信息响应类
 *
 * @property paymentAggregateList 支付方式对象
 * @property trackData 埋点信息
 */
@Keep
data class PayTypeListInfo(
    val paymentAggregateList: List<PaymentAggregate>?,
    val trackData: TrackData?,
) : Parcelable {
    companion object {
        /**
         * Static and mutable so one redirect is shared by every proxy check of this class and its
         * CREATOR.
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        @JvmField
        val CREATOR: Parcelable.Creator<PayTypeListInfo> = object : Parcelable.Creator<PayTypeListInfo> {
            @Suppress("UNCHECKED_CAST")
            override fun newArray(size: Int): Array<PayTypeListInfo?> {
                val proxy: PatchProxyResult = PatchProxy.proxy(
                    arrayOf<Any>(size),
                    this,
                    changeQuickRedirect,
                    false,
                    16737,
                    arrayOf(Int::class.javaPrimitiveType),
                    Array<Any>::class.java
                )
                if (proxy.isSupported) {
                    return proxy.result as Array<PayTypeListInfo?>
                }
                // Fallback when no patch handles the call: an array holding size nulls.
                return kotlin.arrayOfNulls(size)
            }

            override fun createFromParcel(source: Parcel): PayTypeListInfo {
                val creatorProxy: PatchProxyResult = PatchProxy.proxy(
                    arrayOf(source),
                    this,
                    changeQuickRedirect,
                    false,
                    16738,
                    arrayOf(Parcel::class.java),
                    Any::class.java
                )
                // Two redirect checks run in order, and the first one reporting isSupported
                // decides the result.
                if (creatorProxy.isSupported) {
                    return creatorProxy.result as PayTypeListInfo
                }
                val proxy: PatchProxyResult = PatchProxy.proxy(
                    arrayOf(source),
                    this,
                    changeQuickRedirect,
                    false,
                    16736,
                    arrayOf(Parcel::class.java),
                    PayTypeListInfo::class.java
                )
                if (proxy.isSupported) {
                    return proxy.result as PayTypeListInfo
                }
                // Mirrors writeToParcel: a presence int, then the list's size and that many
                // PaymentAggregate records, then a presence int and the TrackData record. The
                // until range is built once, so the size is read a single time before the loop. A
                // list written as 1, 0 comes back as an empty ArrayList, while one written as 0
                // comes back as null.
                return source.run {
                    PayTypeListInfo(
                        if (readInt() == 0) null else ArrayList<PaymentAggregate>().also { for (i in 0 until readInt()) it.add(
                            PaymentAggregate.CREATOR.createFromParcel(this)) } ,
                        if (readInt() == 0) null else TrackData.CREATOR.createFromParcel(this)
                    )
                }
            }
        }
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        val proxy: PatchProxyResult = PatchProxy.proxy(arrayOf(other), this, changeQuickRedirect, false, 16734, arrayOf(Any::class.java), Boolean::class.java)
        if (proxy.isSupported) {
            return proxy.result as Boolean
        }
        if (this === other) { return true }
        if (other !is PayTypeListInfo) { return false }
        // Uses List equality, so the result depends on element order and on PaymentAggregate's own
        // equals.
        if (paymentAggregateList != other.paymentAggregateList) { return false }
        if (trackData != other.trackData) { return false }
        return true
    }

    override fun hashCode(): Int {
        val proxy: PatchProxyResult =
            PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 16733, arrayOf<Class<*>>(), Int::class.javaPrimitiveType)
        if (proxy.isSupported) {
            return proxy.result as Int
        }
        // A null list or null trackData adds 0 to the 31-based hash.
        var result = paymentAggregateList?.hashCode() ?: 0
        result = 31 * result + (trackData?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        val proxy: PatchProxyResult =
            PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 16732, arrayOf<Class<*>>(), String::class.java)
        if (proxy.isSupported) {
            return proxy.result as String
        }
        return "PayTypeListInfo(paymentAggregateList=$paymentAggregateList, trackData=$trackData)"
    }

    override fun writeToParcel(dest: Parcel, flag: Int): Unit = dest.run {
        val proxy: PatchProxyResult = PatchProxy.proxy(
            arrayOf(
                dest,
                flag
            ),
            this@PayTypeListInfo,
            changeQuickRedirect,
            false,
            16735,
            arrayOf(Parcel::class.java, Int::class.javaPrimitiveType),
            Void.TYPE
        )
        if (proxy.isSupported) {
            return
        }
        // Writes 1, the size, then each element in list order; a two-element list with a null
        // trackData gives 1, 2, element, element, 0. The flag argument is passed on unchanged to
        // the nested writers.
        if (paymentAggregateList == null) writeInt(0) else {
            writeInt(1)
            writeInt(paymentAggregateList.size)
            paymentAggregateList.forEach {
                it.writeToParcel(
                    this,
                    flag
                )
            }
        }
        // TrackData comes after the list, and this order has to match the read in
        // createFromParcel.
        if (trackData == null) writeInt(0) else {
            writeInt(1)
            trackData.writeToParcel(
                this,
                flag
            )
        }
    }
}
