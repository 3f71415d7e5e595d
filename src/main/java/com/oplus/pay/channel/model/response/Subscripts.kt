/*
 * Parcelable pair of optional subscript type and content strings. writeToParcel writes both
 * strings in a fixed order, and SubscriptsCreator, published as CREATOR, reads them back in that
 * order.
 */
package com.oplus.pay.channel.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Subscripts(
        val subscriptsType: String? = null,
        val subscriptsContent: String? = null
) : Parcelable {

    companion object {
        const val GREEN_SOLID = "GREEN_SOLID"
        const val ORANGE_HOLLOW_ONE = "ORANGE_HOLLOW_ONE"
        const val ORANGE_HOLLOW_TWO = "ORANGE_HOLLOW_TWO"

        @JvmField
        val CREATOR: Parcelable.Creator<Subscripts> = SubscriptsCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(subscriptsType)
        out.writeString(subscriptsContent)
    }

    class SubscriptsCreator : Parcelable.Creator<Subscripts> {
        /**
         * Must read in the order writeToParcel writes (type, then content); swapping either side
         * silently exchanges the fields.
         */
        override fun createFromParcel(parcel: Parcel): Subscripts {
            return Subscripts(
                    parcel.readString(),
                    parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Subscripts?> {
            return arrayOfNulls(size)
        }
    }
}
