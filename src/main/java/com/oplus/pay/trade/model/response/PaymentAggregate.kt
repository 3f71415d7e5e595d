/*
 * Lets a payment aggregate (name, code, light and dark image paths and a list of V2Channel
 * entries) travel inside an Android Parcel. writeToParcel writes the four strings, then a 0/1
 * presence flag for the list, then its size and each channel as a parcelable.
 * PaymentAggregateCreator.readFromParcel reads the same fields back in exactly that order, so any
 * field added or moved must change both methods together.
 */
package com.oplus.pay.trade.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.oplus.pay.channel.model.response.V2Channel

@Keep
data class PaymentAggregate(
    val aggregateName: String?,
    val aggregateCode: String?,
    val imgPathDefault: String?,
    val imgPathDark: String?,
    val payTypeList: List<V2Channel>?
) : Parcelable {
    companion object {
        /**
         * JvmField exposes CREATOR as a static field on the class, which is where the Parcelable
         * machinery looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentAggregate> = PaymentAggregateCreator()
    }

    class PaymentAggregateCreator : Parcelable.Creator<PaymentAggregate> {
        override fun createFromParcel(source: Parcel): PaymentAggregate {
            return readFromParcel(source)
        }

        override fun newArray(size: Int): Array<PaymentAggregate?> {
            return createArray(size)
        }

        fun readFromParcel(source: Parcel): PaymentAggregate {
            val aggregateName = source.readString()
            val aggregateCode = source.readString()
            val imgPathDefault = source.readString()
            val imgPathDark = source.readString()

            val payTypeList: ArrayList<V2Channel?>?

            if (source.readInt() == 0) {
                payTypeList = null
            } else {
                // The size is present only when the flag is non-zero; a list of two channels is
                // written as 1, 2, then two parcelables.
                val payTypeLen = source.readInt()
                payTypeList = ArrayList(payTypeLen)
                for (i in 0 until payTypeLen) {
                    // PaymentAggregate's class loader is used to resolve the concrete channel
                    // class named in the parcel.
                    payTypeList.add(source.readParcelable(PaymentAggregate::class.java.classLoader))
                }
            }

            // Elements are added as read, without a null check
            @Suppress("UNCHECKED_CAST")
            return PaymentAggregate(
                aggregateName,
                aggregateCode,
                imgPathDefault,
                imgPathDark,
                payTypeList as List<V2Channel>?
            )
        }

        fun createArray(size: Int): Array<PaymentAggregate?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(aggregateName)
            writeString(aggregateCode)
            writeString(imgPathDefault)
            writeString(imgPathDark)

            // The flag lets null be restored as null, while an empty list is written as 1 then 0
            // and comes back as an empty list.
            if (null == payTypeList) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(payTypeList.size)
                payTypeList.forEach {
                    writeParcelable(it, flags)
                }
            }
        }
    }
}
