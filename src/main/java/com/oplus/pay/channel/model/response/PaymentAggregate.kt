/*
 * Carries one aggregated payment entry (name, code, light and dark image paths, promotion text and
 * its channels) and moves it through a Parcel. The parcel constructor must read exactly what
 * writeToParcel writes, in the same order: five strings, then a presence flag, a count and each
 * V2Channel.
 */
package com.oplus.pay.channel.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import java.util.ArrayList

@Keep
data class PaymentAggregate(
    var promotionPrompt: String?,
    val aggregateName: String?,
    val aggregateCode: String?,
    val imgPathDefault: String?,
    val imgPathDark: String?,
    val payTypeList: List<V2Channel>?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        readPayTypeList(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(promotionPrompt)
        parcel.writeString(aggregateName)
        parcel.writeString(aggregateCode)
        parcel.writeString(imgPathDefault)
        parcel.writeString(imgPathDark)
        // presence flag, then size and the channels one after another
        val list = payTypeList
        // Flag 0 marks a null list, kept apart from an empty one, which writes flag 1 then size 0.
        if (list == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            for (channel in list) {
                channel.writeToParcel(parcel, flags)
            }
        }
    }

    /**
     * Returns 0, so the parcel is declared to hold no special objects.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaymentAggregate> {
        override fun createFromParcel(parcel: Parcel): PaymentAggregate {
            return PaymentAggregate(parcel)
        }

        override fun newArray(size: Int): Array<PaymentAggregate?> {
            return arrayOfNulls(size)
        }

        private fun readPayTypeList(parcel: Parcel): List<V2Channel>? {
            if (parcel.readInt() == 0) {
                return null
            }
            val size = parcel.readInt()
            val list = ArrayList<V2Channel>(size)
            for (i in 0 until size) {
                // Each channel is read by V2Channel.CREATOR, which must consume exactly what
                // channel.writeToParcel wrote, or every later read shifts.
                list.add(V2Channel.CREATOR.createFromParcel(parcel))
            }
            return list
        }
    }
}
