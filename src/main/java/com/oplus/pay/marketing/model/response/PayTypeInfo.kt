/*
 * Carries a pay type code and a sub-channel code across Parcel boundaries; writeToParcel and
 * CREATOR.createFromParcel must keep the same field order, payType then channel, or the two values
 * are swapped on read.
 */
package com.oplus.pay.marketing.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * 支付方式营销信息
 *
 * @property payType 支付方式code
 * @property channel 支付子渠道code
 */
@Keep
data class PayTypeInfo(
    val payType: String?,
    val channel: String?,
): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Either string may be null, and a null written here reads back as null in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(payType)
        dest.writeString(channel)
    }

    companion object CREATOR : Parcelable.Creator<PayTypeInfo> {
        override fun createFromParcel(source: Parcel): PayTypeInfo {
            return PayTypeInfo(
                payType = source.readString(),
                channel = source.readString(),
            )
        }

        override fun newArray(size: Int): Array<PayTypeInfo?> {
            return arrayOfNulls(size)
        }

    }
}
