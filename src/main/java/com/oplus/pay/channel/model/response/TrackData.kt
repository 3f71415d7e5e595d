/*
 * Parcelable holder for two nullable tracking ids. writeToParcel writes topBizTrackId and then
 * freePwdTopBizTrackId, and TrackDataCreator reads them back in the same order.
 */
package com.oplus.pay.channel.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class TrackData(
    val topBizTrackId: String?,
    val freePwdTopBizTrackId: String?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(topBizTrackId)
        out.writeString(freePwdTopBizTrackId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TrackData> = TrackDataCreator()
    }

    class TrackDataCreator : Parcelable.Creator<TrackData> {
        /**
         * Reads in the same order writeToParcel writes, so a null written for either id comes back
         * as null.
         */
        override fun createFromParcel(parcel: Parcel): TrackData {
            return TrackData(
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<TrackData?> {
            return arrayOfNulls(size)
        }
    }
}
