/*
 * Carries a switch string, an optional list of long intervals and a pay type, and copies them
 * through an Android Parcel. writeToParcel and parseFromParcel must use the same order: a string,
 * a list flag, an optional count with its longs, then a string.
 */
package com.oplus.pay.config.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class ClientQueryConfig(
    var userConfirmWindowSwitch: String? = null,
    var intervalTime: List<Long>? = null,
    var payType: String? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ClientQueryConfig> = object : Parcelable.Creator<ClientQueryConfig> {
            override fun createFromParcel(source: Parcel): ClientQueryConfig {
                return parseFromParcel(source)
            }

            override fun newArray(size: Int): Array<ClientQueryConfig?> {
                return arrayOfNulls(size)
            }

            fun parseFromParcel(parcel: Parcel): ClientQueryConfig {
                val userConfirmWindowSwitch: String? = parcel.readString()
                val isLongs: MutableList<Long>?
                if (parcel.readInt() == 0) {
                    isLongs = null
                } else {
                    val isLongsLength = parcel.readInt()
                    isLongs = ArrayList(isLongsLength)
                    for (isLongsIndex in 0 until isLongsLength) {
                        isLongs.add(parcel.readLong())
                    }
                }
                // This is read after the list because writeToParcel writes payType last.
                val payType: String? = parcel.readString()
                return ClientQueryConfig(userConfirmWindowSwitch, isLongs, payType)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.userConfirmWindowSwitch)
        val intervalTime = this.intervalTime
        // A presence flag comes first, then the size and the elements
        if (intervalTime == null) {
            out.writeInt(0)
        } else {
            // An empty list still writes 1 and then 0, so it reads back as an empty list, not as
            // null.
            out.writeInt(1)
            out.writeInt(intervalTime.size)
            for (i in 0 until intervalTime.size) {
                out.writeLong(intervalTime.get(i))
            }
        }
        out.writeString(this.payType)
    }
}
