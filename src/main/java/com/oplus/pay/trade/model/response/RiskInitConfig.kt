/*
 * Holds a risk-control type, business key and server address and parcels them as three strings,
 * written and read in the same order; a change to writeToParcel or createFromParcel needs the same
 * change in the other.
 */
package com.oplus.pay.trade.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * 风控初始化对象
 * type: 风控类型
 */
@Keep
data class RiskInitConfig(
    val type: String?,
    val bizKey: String?,
    val serverUrl: String?
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<RiskInitConfig> {

        override fun createFromParcel(parcel: Parcel): RiskInitConfig =
            RiskInitConfig(
                type = parcel.readString(),
                bizKey = parcel.readString(),
                serverUrl = parcel.readString()
            )

        override fun newArray(size: Int): Array<RiskInitConfig?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(bizKey)
        parcel.writeString(serverUrl)
    }
}
