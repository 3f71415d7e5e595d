/*
 * Carries eight nullable string identifiers that Gson fills from a response, with realCheckId and
 * realAddId mapped to renamed properties, and that Android passes between components as a
 * Parcelable. writeToParcel writes the fields in declaration order, and CREATOR reads them back by
 * position in that same order, so both lists must change together.
 */
package com.oplus.pay.config.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep stops code shrinking from renaming the fields that Gson matches by name.
 */
@Keep
data class RiskAccountAuthBusinessInfo(
    val appId: String? = null,
    val businessId: String? = null,
    @SerializedName("realCheckId")
    val realNameVerifyBizId: String? = null,
    @SerializedName("realAddId")
    val realNameCompleteBizId: String? = null,
    val bizk: String? = null,
    val bizs: String? = null,
    val orderCheckId: String? = null,
    val subscribeCheckId: String? = null
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(appId)
        out.writeString(businessId)
        out.writeString(realNameVerifyBizId)
        out.writeString(realNameCompleteBizId)
        out.writeString(bizk)
        out.writeString(bizs)
        out.writeString(orderCheckId)
        out.writeString(subscribeCheckId)
    }

    companion object CREATOR : Parcelable.Creator<RiskAccountAuthBusinessInfo> {
        override fun createFromParcel(parcel: Parcel): RiskAccountAuthBusinessInfo {
            // The arguments are positional and are read in writeToParcel's order, so reordering
            // either side silently moves values into the wrong fields without raising an error.
            return RiskAccountAuthBusinessInfo(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<RiskAccountAuthBusinessInfo?> {
            return arrayOfNulls(size)
        }
    }
}
