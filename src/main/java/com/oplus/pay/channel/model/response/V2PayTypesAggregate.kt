/*
 * Parcels an optional list of payment aggregates plus optional tracking data. Each nullable field
 * is preceded by an int marker, 0 for null and 1 for present, and the list also writes its size
 * before its elements, so the Creator must read them back in exactly this sequence.
 */
package com.oplus.pay.channel.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import java.util.ArrayList

@Keep
data class V2PayTypesAggregate(

    //支付类型组合列表
    val paymentAggregateList: List<PaymentAggregate>?,
    val trackData: TrackData?
) : Parcelable {


    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<V2PayTypesAggregate> = Creator()
    }


    override fun describeContents() = 0


    override fun writeToParcel(out: Parcel, flags: Int) {


        // The 0 or 1 marker lets the reader restore null separately from an empty list, since an
        // empty list writes 1 followed by size 0.
        when {
            paymentAggregateList == null -> {
                out.writeInt(0)
            }

            else -> {
                out.writeInt(1)

                out.writeInt(paymentAggregateList.size)
                // Elements are written inline by their own writeToParcel with no per-element null
                // marker, so each one is read back with PaymentAggregate.CREATOR.
                paymentAggregateList.forEach{
                    it.writeToParcel(out,flags)
                }


            }
        }

        when {
            trackData == null -> {
                out.writeInt(0)
            }

            else -> {
                out.writeInt(1)
                trackData.writeToParcel(out, flags)
            }
        }


    }

    class Creator : Parcelable.Creator<V2PayTypesAggregate> {

        override fun createFromParcel(parcel: Parcel): V2PayTypesAggregate {
            return V2PayTypesAggregate(
                    when (parcel.readInt().equals(0)) {
                        true -> null
                        else -> {
                            val size = parcel.readInt()
                            val list = ArrayList<PaymentAggregate>(size)
                            repeat(size) {
                                list.add(PaymentAggregate.CREATOR.createFromParcel(parcel))
                            }
                            list
                        }
                    },

                    when (parcel.readInt().equals(0)) {
                        true -> null
                        else -> TrackData.CREATOR.createFromParcel(parcel)
                    }
            )
        }

        override fun newArray(size: Int): Array<V2PayTypesAggregate?> {
            return arrayOfNulls(size)
        }
    }
}
