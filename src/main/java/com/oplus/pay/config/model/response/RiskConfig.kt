/*
 * Holds a type, a key and a server URL as mutable nullable strings, written to the parcel in
 * declaration order and rebuilt by CREATOR in that same order.
 */
package com.oplus.pay.config.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class RiskConfig(
    var type: String? = null,
    var bizKey: String? = null,
    var serverUrl: String? = null,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(type)
        out.writeString(bizKey)
        out.writeString(serverUrl)
    }

    companion object CREATOR : Parcelable.Creator<RiskConfig> {
        override fun createFromParcel(parcel: Parcel): RiskConfig {
            // Reads the three strings in the order writeToParcel wrote them; null fields come back
            // as null.
            return RiskConfig(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<RiskConfig?> {
            return arrayOfNulls(size)
        }
    }
}
