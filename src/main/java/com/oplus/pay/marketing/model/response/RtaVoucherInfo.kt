/*
 * Holds one claimed voucher's amounts and text, and carries it across an Android Parcel.
 * writeToParcel writes the fields in a fixed order, with a 0/1 presence flag before each nullable
 * Int. VoucherCreator reads them back in that same order, so the two sides must change together.
 * equals and hashCode cover all nine properties, treating null as matching null and hashing it to
 * 0.
 */
package com.oplus.pay.marketing.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * rta下单页已领取代金券信息
 * @param name 名称
 * @param type 类型
 * @param conditionAmount 条件金额
 * @param ratio 折扣率
 * @param maxCutAmount 最大抵扣金额
 * @param cutAmount 满减抵扣金额
 * @param couponDescribe 券详情描述
 * @param count 可用券数量
 * @param totalCutAmount 总的打折或减金额
 */
@Keep
data class RtaVoucherInfo(
    var name: String?,
    var type: String?,
    var conditionAmount: Int?,
    var ratio: Int?,
    var maxCutAmount: Int?,
    var cutAmount: String?,
    var couponDescribe: String?,
    var count: Int? = 0,
    var totalCutAmount: Int?
) : Parcelable {

    /**
     * Two vouchers are equal only if every property matches, where null equals only null; for
     * example, a count of null and a count of 0 are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RtaVoucherInfo) return false

        if (name != other.name) return false
        if (type != other.type) return false
        if (conditionAmount != other.conditionAmount) return false
        if (ratio != other.ratio) return false
        if (maxCutAmount != other.maxCutAmount) return false
        if (cutAmount != other.cutAmount) return false
        if (couponDescribe != other.couponDescribe) return false
        if (count != other.count) return false
        return totalCutAmount == other.totalCutAmount
    }

    /**
     * Combines the nine property hashes with a multiplier of 31, and a null property adds 0; for
     * example, if only name is non-null and is "a", the result is 97 times 31 to the 8th power,
     * with Int overflow wrapping.
     */
    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (conditionAmount?.hashCode() ?: 0)
        result = 31 * result + (ratio?.hashCode() ?: 0)
        result = 31 * result + (maxCutAmount?.hashCode() ?: 0)
        result = 31 * result + (cutAmount?.hashCode() ?: 0)
        result = 31 * result + (couponDescribe?.hashCode() ?: 0)
        result = 31 * result + (count?.hashCode() ?: 0)
        result = 31 * result + (totalCutAmount?.hashCode() ?: 0)
        return result
    }

    /**
     * Returns 0 because nothing written here needs special handling such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each nullable Int writes a flag of 0 with no value when null, or a 1 followed by the value,
     * so ratio=null writes [0] and ratio=5 writes [1, 5]; Strings go straight to writeString,
     * which accepts null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(type)
        if (conditionAmount == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(conditionAmount!!)
        }
        if (ratio == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(ratio!!)
        }
        if (maxCutAmount == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(maxCutAmount!!)
        }
        dest.writeString(cutAmount)
        dest.writeString(couponDescribe)
        if (count == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(count!!)
        }
        if (totalCutAmount == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(totalCutAmount!!)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RtaVoucherInfo> = VoucherCreator()
    }

    class VoucherCreator : Parcelable.Creator<RtaVoucherInfo> {

        /**
         * Named arguments are evaluated in the order written here, which matches the write order;
         * each flag read decides whether the next int is a value. count gets null on a 0 flag,
         * because its default of 0 applies only when no argument is passed.
         */
        override fun createFromParcel(parcel: Parcel): RtaVoucherInfo {
            return RtaVoucherInfo(
                name = parcel.readString(),
                type = parcel.readString(),
                conditionAmount = if (parcel.readInt() == 0) null else parcel.readInt(),
                ratio = if (parcel.readInt() == 0) null else parcel.readInt(),
                maxCutAmount = if (parcel.readInt() == 0) null else parcel.readInt(),
                cutAmount = parcel.readString(),
                couponDescribe = parcel.readString(),
                count = if (parcel.readInt() == 0) null else parcel.readInt(),
                totalCutAmount = if (parcel.readInt() == 0) null else parcel.readInt(),
            )
        }

        /**
         * Returns an array of nulls of the requested size for Parcelable array handling.
         */
        override fun newArray(size: Int): Array<RtaVoucherInfo?> {
            return arrayOfNulls(size)
        }
    }

}
