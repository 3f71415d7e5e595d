/*
 * Parcels a list of Subscripts by writing its size and then each element in order. It rebuilds the
 * list by reading that count and calling Subscripts.CREATOR that many times.
 */
package com.oplus.pay.channel.model.response

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@SuppressLint("ParcelCreator")
@Keep
data class MarketInfo(val subscriptList: List<Subscripts>) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The count prefix tells the reader how many elements follow, so an empty list writes just
        // 0.
        dest.writeInt(subscriptList.size)
        subscriptList.forEach { it.writeToParcel(dest, flags) }
    }

    class MarketInfoCreator : Parcelable.Creator<MarketInfo> {
        override fun createFromParcel(parcel: Parcel): MarketInfo {
            val length = parcel.readInt()
            // Presized to the read count. For example, a count of 3 leads to three
            // createFromParcel calls, each consuming one element's fields.
            val subscripts = ArrayList<Subscripts>(length)
            for (i in 0 until length) {
                subscripts.add(Subscripts.CREATOR.createFromParcel(parcel))
            }
            return MarketInfo(subscripts)
        }

        override fun newArray(size: Int): Array<out MarketInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<MarketInfo> = MarketInfoCreator()
    }
}
