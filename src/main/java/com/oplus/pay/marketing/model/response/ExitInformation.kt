/*
 * Holds the voucher and text data for an exit dialog and carries it across Parcel boundaries.
 * writeToParcel writes the seven fields in declaration order, and ExitInformationCreator reads
 * them back in that same order, so adding or reordering a field needs matching changes in both.
 */
package com.oplus.pay.marketing.model.response

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

/**
 * @des: 退出弹窗信息
 */
@Keep
data class ExitInformation(
    val voucherId: String?,
    val titleText: String?,
    val contentText: String,
    val cancelText: String,
    val confirmText: String,
    val isVirtualVoucher: String,
    var isShowed: Boolean
    ) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeString(voucherId)
            writeString(titleText)
            writeString(contentText)
            writeString(cancelText)
            writeString(confirmText)
            writeString(isVirtualVoucher)
            // The Boolean travels as an int, 1 for true; the reader treats any nonzero value as
            // true.
            writeInt(if (isShowed) 1 else 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExitInformation> = ExitInformationCreator()
    }

    class ExitInformationCreator : Parcelable.Creator<ExitInformation> {
        /**
         * The last four strings use !!, so a parcel holding null there throws
         * NullPointerException.
         */
        fun readFromParcel(parcel: Parcel): ExitInformation = ExitInformation(parcel.readString(), parcel.readString(), parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readInt() != 0)

        fun createArray(size: Int): Array<ExitInformation?> = arrayOfNulls<ExitInformation>(size)

        override fun createFromParcel(parcel: Parcel) = readFromParcel(parcel)

        override fun newArray(size: Int): Array<ExitInformation?> = createArray(size)
    }
}
