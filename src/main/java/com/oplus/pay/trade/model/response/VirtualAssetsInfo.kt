/*
 * Groups a voucher list, coin info and credit info for a trade response and carries them through a
 * Parcel. writeToParcel writes a presence flag for each field; the list also gets its size and
 * each element, and the other two get their own writeToParcel output. The companion CREATOR reads
 * everything back in that order through the nested types' CREATORs. The companion also holds
 * changeQuickRedirect, which every method except describeContents passes to PatchProxy first, so a
 * Robust patch can answer the call instead of the body.
 */
package com.oplus.pay.trade.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

/**
 * 虚拟货品权益信息
 */
@Keep
data class VirtualAssetsInfo(
        /**
         * 优惠券列表
         */
        val voucherInfoList: List<VoucherInfo>?,
        /**
         * 可币信息
         */
        val cocoinInfo: CocoinInfo?,
        /**
         * 信用信息
         */
        val creditInfo: CreditInfo?) : Parcelable {

        /*---------------------------------------------------------------
         |                          system                             |
         ---------------------------------------------------------------*/

        override fun describeContents() = 0

        /**
         * An empty list writes 1 then 0 and reads back as an empty list, not null. Elements are
         * written with their own writeToParcel and no class name, so the reader must know their
         * type.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                if (PatchProxy.proxy(arrayOf<Any?>(parcel, flags), this, changeQuickRedirect, false, 16816, arrayOf<Class<*>?>(Parcel::class.java, Int::class.javaPrimitiveType), Void.TYPE).isSupported) {
                        return
                }
                if (voucherInfoList == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        // The size must come before the elements because the reader's loop count
                        // comes from it; for example, two vouchers give 1, 2, then both bodies.
                        parcel.writeInt(voucherInfoList.size)
                        voucherInfoList.forEach {
                                it.writeToParcel(parcel, flags)
                        }
                }
                if (cocoinInfo == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        cocoinInfo.writeToParcel(parcel, flags)
                }
                if (creditInfo == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        creditInfo.writeToParcel(parcel, flags)
                }
        }

        /**
         * Named CREATOR so the companion itself is the static field Android looks up; the proxy
         * calls inside it pass the companion as the target.
         */
        companion object CREATOR : Parcelable.Creator<VirtualAssetsInfo> {

                /** Robust 热修复的补丁重定向 */
                @JvmField var changeQuickRedirect: ChangeQuickRedirect? = null

                override fun createFromParcel(parcel: Parcel): VirtualAssetsInfo {

                        val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(parcel), this, changeQuickRedirect, false, 16819, arrayOf<Class<*>?>(Parcel::class.java), Any::class.java)
                        if (proxyResult.isSupported) {
                                return proxyResult.result as VirtualAssetsInfo
                        }
                        // Reads in exactly the order writeToParcel writes; a 0 flag yields null
                        // without reading a size.
                        val voucherInfoList = if (0 == parcel.readInt()) {
                                null
                        } else {
                                val size = parcel.readInt()
                                // add(it, …) inserts at index it, which runs from 0 to size−1, so
                                // this is the same as appending and keeps the written order.
                                val voucherInfos: MutableList<VoucherInfo> = ArrayList(size)
                                repeat(size) {
                                        voucherInfos.add(it, VoucherInfo.CREATOR.createFromParcel(parcel))
                                }
                                voucherInfos
                        }

                        // Each flag decides whether the nested CREATOR consumes a body. The nested
                        // types must read exactly what they wrote, or creditInfo is read from the
                        // wrong position.
                        val cocoinInfo = if (0 == parcel.readInt()) null else CocoinInfo.CREATOR.createFromParcel(parcel)
                        val creditInfo = if (0 == parcel.readInt()) null else CreditInfo.CREATOR.createFromParcel(parcel)
                        return VirtualAssetsInfo(voucherInfoList, cocoinInfo, creditInfo)
                }

                /**
                 * Parcel uses this to allocate typed arrays, whose slots start null.
                 */
                override fun newArray(size: Int): Array<VirtualAssetsInfo?> {
                        val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(size), this, changeQuickRedirect, false, 16818, arrayOf<Class<*>?>(Int::class.javaPrimitiveType), Array<Any>::class.java)
                        if (proxyResult.isSupported) {
                                @Suppress("UNCHECKED_CAST")
                                return proxyResult.result as Array<VirtualAssetsInfo?>
                        }
                        return arrayOfNulls(size)
                }

        }

        /**
         * Nested values print through their own toString.
         */
        override fun toString(): String {
                val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 16813, arrayOf<Class<*>?>(), String::class.java)
                if (proxyResult.isSupported) {
                        return proxyResult.result as String
                }
                        return "VirtualAssetsInfo(voucherInfoList=$voucherInfoList, cocoinInfo=$cocoinInfo, creditInfo=$creditInfo)"
        }

        /**
         * Combines list, cocoin and credit hashes with factor 31, using 0 for null. The list hash
         * follows its elements and their order.
         */
        override fun hashCode(): Int {
                val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 16814, arrayOf<Class<*>?>(), Int::class.javaPrimitiveType)
                if (proxyResult.isSupported) {
                        return proxyResult.result as Int
                }
                var result = voucherInfoList?.hashCode() ?: 0
                result = 31 * result + (cocoinInfo?.hashCode() ?: 0)
                result = 31 * result + (creditInfo?.hashCode() ?: 0)
                return result
        }

        /**
         * Equal only when all three fields are equal by ==, with lists compared element by element
         * in order; a null list differs from an empty one.
         */
        override fun equals(other: Any?): Boolean {
                val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(other), this, changeQuickRedirect, false, 16815, arrayOf<Class<*>?>(Any::class.java), Boolean::class.javaPrimitiveType)
                if (proxyResult.isSupported) {
                        return proxyResult.result as Boolean
                }
                if (this === other) return true
                if (other !is VirtualAssetsInfo) return false
                if (voucherInfoList != other.voucherInfoList) return false
                if (cocoinInfo != other.cocoinInfo) return false
                if (creditInfo != other.creditInfo) return false

            return true
    }
}
