/*
 * Holds a trade amount and an optional list of promotion amounts, and moves them through a Parcel.
 * writeToParcel puts an int presence marker before each field, then writes the list's size
 * followed by each element. The CREATOR reads these values back in the same order, so the two must
 * be changed together.
 */
package com.oplus.pay.order.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class CalculateResponseV2(
    val tradeAmt: CalculateResponse?,
    val promotionAmt: List<CalculateResponse>?
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CalculateResponseV2> = object : Parcelable.Creator<CalculateResponseV2> {
            override fun createFromParcel(parcel: Parcel): CalculateResponseV2 {
                // A zero marker gives null without reading a CalculateResponse. This matches the 0
                // written when tradeAmt is null.
                val tradeAmt = if (parcel.readInt() == 0) {
                    null
                } else {
                    CalculateResponse.CREATOR.createFromParcel(parcel)
                }
                // A zero marker means the list was null when written
                val promotionAmt = if (parcel.readInt() != 0) {
                    // For example, a two-item list is written as 1, 2, item, item, so after the
                    // marker len is 2 and two items are read.
                    val len = parcel.readInt()
                    ArrayList<CalculateResponse>(len).apply {
                        repeat(len) { add(CalculateResponse.CREATOR.createFromParcel(parcel)) }
                    }
                } else {
                    null
                }
                return CalculateResponseV2(tradeAmt, promotionAmt)
            }

            override fun newArray(size: Int): Array<CalculateResponseV2?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (tradeAmt == null) 0 else 1)
        if (tradeAmt != null) {
            tradeAmt.writeToParcel(parcel, flags)
        }

        if (promotionAmt == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The size has to come before the items, because the reader sizes the ArrayList and
            // counts its loop from it.
            parcel.writeInt(promotionAmt.size)
            promotionAmt.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
    }
}
