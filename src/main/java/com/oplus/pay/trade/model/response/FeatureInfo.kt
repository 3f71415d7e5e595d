/*
 * Two optional feature flags, held as strings, that travel through an Android Parcel as two
 * strings written and read in the same order.
 */
package com.oplus.pay.trade.model.response

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class  FeatureInfo(
    val supportCombineOrder: String?,
    val supportSign: String?
) : Parcelable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FeatureInfo) return false

        if (supportCombineOrder != other.supportCombineOrder) return false
        if (supportSign != other.supportSign) return false

        return true
    }

    override fun hashCode(): Int {
        // hashCode on a nullable String uses Kotlin's null-safe extension, which returns 0 for
        // null. Null fields thus hash the same way as the ?: 0 form in the other response classes.
        var result = supportCombineOrder.hashCode()
        result = 31 * result + supportSign.hashCode()
        return result
    }

    override fun toString(): String {
        return "FeatureInfo(supportCombineOrder=$supportCombineOrder, supportSign=$supportSign)"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * supportCombineOrder must be written first, because fromParcel passes the first readString to
     * the first constructor parameter. Null strings come back as null after the round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(supportCombineOrder)
        parcel.writeString(supportSign)
    }

    companion object {
        @JvmField
 val CREATOR = object : Parcelable.Creator<FeatureInfo> {
            override fun createFromParcel(parcel: Parcel): FeatureInfo {
        return fromParcel(parcel);
            }

            private fun fromParcel(parcel: Parcel): FeatureInfo {
        return FeatureInfo(
                    parcel.readString(),
                    parcel.readString(),
                )
            }

            private fun newTypedArray(size: Int): Array<FeatureInfo?> {
        return arrayOfNulls(size)
            }

            override fun newArray(size: Int): Array<FeatureInfo?> {
        return newTypedArray(size);
            }

            
        }
    }
}
