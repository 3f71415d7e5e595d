/*
 * Lets a pairing of a pay type with a payment code travel inside an Android Parcel. writeToParcel
 * writes the two strings and readFromParcel reads them back in the same order, so a swap in either
 * method would exchange the values.
 */
package com.oplus.pay.trade.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class PaymentCodeMapping(val payType: String?,
    val paymentCode: String?): Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentCodeMapping> = PaymentCodeMappingCreator()
    }

    class PaymentCodeMappingCreator : Parcelable.Creator<PaymentCodeMapping> {
        override fun createFromParcel(source: Parcel): PaymentCodeMapping {
            return readFromParcel(source)
        }

        override fun newArray(size: Int): Array<PaymentCodeMapping?> {
            return createArray(size)
        }

        /**
         * A null written by writeString reads back as null, so either field can stay absent across
         * the parcel.
         */
        fun readFromParcel(source: Parcel): PaymentCodeMapping {
            val payType = source.readString()
            val paymentCode = source.readString()

            return PaymentCodeMapping(
                payType,
                paymentCode,
            )
        }

        /**
         * The framework fills this null-initialised array itself, so its length is just the
         * requested size.
         */
        fun createArray(size: Int): Array<PaymentCodeMapping?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(payType)
            writeString(paymentCode)
        }
    }
}
