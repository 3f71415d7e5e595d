/*
 * Holds two optional strings, with Gson filling switch from the JSON key enable, and copies them
 * through an Android Parcel as two strings.
 */
package com.oplus.pay.config.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CloudConfig(
    @SerializedName("enable") var switch: String? = null,
    var checkUpdate: String? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CloudConfig> = object : Parcelable.Creator<CloudConfig> {
            // The first string read becomes switch and the second becomes checkUpdate, which
            // matches the order in writeToParcel. Swapping the order on either side would swap the
            // two values.
            fun parseFromParcel(parcel: Parcel): CloudConfig {
                return CloudConfig(parcel.readString(), parcel.readString())
            }

            override fun createFromParcel(source: Parcel): CloudConfig {
                return parseFromParcel(source)
            }

            override fun newArray(size: Int): Array<CloudConfig?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.switch)
        out.writeString(this.checkUpdate)
    }
}
