/*
 * Describes a query rule for a country, channel and payment code, with a time, rule type and
 * count. It can be passed through a Parcel, so writeToParcel and CREATOR must keep the same field
 * order.
 */
package com.oplus.pay.config.model.response

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class ChannelQueryConfig(
    val country: String? = null,
    val channelCode: String? =null,
    val paymentCode: String? =null,
    val queryTime: String? =null,
    val ruleType: String? = null,
    val queryCount: Int=0
) : Parcelable {

    /**
     * Writes the five nullable strings first, then queryCount; reordering without matching
     * createFromParcel shifts every value read back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(country)
        parcel.writeString(channelCode)
        parcel.writeString(paymentCode)
        parcel.writeString(queryTime)
        parcel.writeString(ruleType)
        parcel.writeInt(queryCount)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChannelQueryConfig> {
        override fun createFromParcel(parcel: Parcel): ChannelQueryConfig {
            // Fields are read in the same order writeToParcel writes them
            return ChannelQueryConfig(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt()
            )
        }

        /**
         * Returns a null-filled array of the requested size.
         */
        override fun newArray(size: Int): Array<ChannelQueryConfig?> {
            return arrayOfNulls(size)
        }
    }
}
