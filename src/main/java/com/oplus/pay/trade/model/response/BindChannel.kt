/*
 * Holds one card binding's id and channel code, written to and read from an Android Parcel as two
 * strings.
 */
package com.oplus.pay.trade.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class BindChannel(
    val bindId: String?,
    val channelCode: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // BankCardInfo writes these records inline in its own parcel, so this two-string order is
        // also part of its list layout.
        parcel.writeString(bindId)
        parcel.writeString(channelCode)
    }

    class BindChannelCreator : Parcelable.Creator<BindChannel> {
        override fun createFromParcel(parcel: Parcel): BindChannel {
            // This reads bindId and then channelCode, matching the write order.
            return BindChannel(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<BindChannel?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BindChannel> = BindChannelCreator()
    }
}
