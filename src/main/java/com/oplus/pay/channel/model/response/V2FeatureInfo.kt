/*
 * Carries two optional feature flags as strings and moves them across Android Parcels, writing and
 * reading them in the same fixed order.
 */
package com.oplus.pay.channel.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class V2FeatureInfo(
    // 是否支持组合下单策略
    val supportCombineOrder: String?,
    // 是否支持签约
    val supportSign: String?
) : Parcelable {


    companion object {

        /**
         * The static CREATOR field is what the Android Parcelable contract uses to rebuild
         * instances.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<V2FeatureInfo> = Creator()
    }


    override fun describeContents() = 0



    /**
     * The write order must match createFromParcel, because swapping these two writes would
     * silently swap the flags on read.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.supportCombineOrder)
        out.writeString(this.supportSign)
    }

    class Creator : Parcelable.Creator<V2FeatureInfo> {

        override fun createFromParcel(parcel: Parcel): V2FeatureInfo {
            return V2FeatureInfo(
                    parcel.readString(),
                    parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<V2FeatureInfo?> {
            return arrayOfNulls(size)
        }
    }
}
