/*
 * Holds one voucher's details, mostly as nullable strings, and writes them to an Android Parcel so
 * they can be passed between components. writeToParcel and VoucherInfoCreator must handle the
 * fields in exactly the same order. The two non-string fields, isOverStriking and tagInfo, are
 * each preceded by a 0/1 int that marks whether a value follows.
 */
package com.oplus.pay.trade.model.response

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class VoucherInfo(
    /**
     * 券ID
     */
    val id: String?,
    /**
     * 券类型
     */
    val type: String?,
    /**
     * 最小消费金额
     */
    val minConsume: String?,
    /**
     * 最大消费金额
     */
    val maxConsume: String?,
    /**
     * 可用券数量
     */
    val vouCount: String?,
    /**
     * 优惠金额 或 折扣
     */
    val discount: String?,
    /**
     * 可使用金额
     */
    val usableAmt: String?,
    /**
     * 是否可用
     */
    val usable: String?,
    /**
     * 可用起止日期
     */
    val usableTime: String?,
    val isOverStriking: Int?,
    val tagInfo: TagInfo?
) : Parcelable {

    /**
     * Returns 0 because the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(type)
        out.writeString(minConsume)
        out.writeString(maxConsume)
        out.writeString(vouCount)
        out.writeString(discount)
        out.writeString(usableAmt)
        out.writeString(usable)
        out.writeString(usableTime)
        // A null value is written as a single 0. Otherwise 1 is written, then the value, so 5
        // becomes the ints 1, 5.
        if (isOverStriking == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(isOverStriking)
        }

        if (tagInfo == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // TagInfo writes its own fields here, and the creator reads them back with
            // TagInfo.CREATOR right after the marker.
            tagInfo.writeToParcel(out, flags)
        }
    }

    class VoucherInfoCreator : Parcelable.Creator<VoucherInfo> {
        override fun createFromParcel(parcel: Parcel): VoucherInfo {
            // Reads fields in write order; reordering either side shifts every later read. A 0
            // marker skips reading the value int.
            return VoucherInfo(
                id = parcel.readString(),
                type = parcel.readString(),
                minConsume = parcel.readString(),
                maxConsume = parcel.readString(),
                vouCount = parcel.readString(),
                discount = parcel.readString(),
                usableAmt = parcel.readString(),
                usable = parcel.readString(),
                usableTime = parcel.readString(),
                isOverStriking = if (parcel.readInt() == 0) null else parcel.readInt(),
                tagInfo = if (parcel.readInt() == 0) null else TagInfo.CREATOR.createFromParcel(parcel)
            )
        }

        /**
         * Returns an array of the requested size filled with nulls.
         */
        override fun newArray(size: Int): Array<VoucherInfo?> = arrayOfNulls(size)
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VoucherInfo> = VoucherInfoCreator()
    }

}
