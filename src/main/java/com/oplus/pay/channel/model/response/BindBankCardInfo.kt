/*
 * Card details for binding a bank card, written to and rebuilt from an Android Parcel by hand.
 * writeToParcel writes six strings, then two optional limits and an optional channel list.
 * createFromParcel in the nested creator reads them back in exactly that order, so the two methods
 * must change together. CREATOR exposes the creator where Android's Parcelable machinery looks for
 * it.
 */
package com.oplus.pay.channel.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.oplus.pay.order.model.request.BindChannelInfo

@Keep
data class BindBankCardInfo(
    val bankCode: String?,
    val bankName: String?,
    val cardType: String?,
    val cardNo: String?,
    val imgPathDefault: String?,
    val imgPathDark: String?,
    val limitToday: Long?,
    val limitMonth: Long?,
    val bindChannelList: List<BindChannelInfo>?
): Parcelable {
    /**
     * Zero means the parcel carries no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(bankCode)
            writeString(bankName)
            writeString(cardType)
            writeString(cardNo)
            writeString(imgPathDefault)
            writeString(imgPathDark)
            // Nullable values are prefixed with a presence flag (0 = null, 1 = present)
            if (limitToday == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(limitToday)
            }
            if (limitMonth == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(limitMonth)
            }
            if (bindChannelList == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // The count goes before the elements so the reader knows how many to read; a
                // two-item list writes 1, 2, then two serialized entries.
                writeInt(bindChannelList.size)
                bindChannelList.forEach {
                    writeSerializable(it)
                }
            }
        }
    }

    class BindBankCardInfoCreator : Parcelable.Creator<BindBankCardInfo> {
        override fun createFromParcel(source: Parcel): BindBankCardInfo {
            val bankCode = source.readString()
            val bankName = source.readString()
            val cardType = source.readString()
            val cardNo = source.readString()
            val imgPathDefault = source.readString()
            val imgPathDark = source.readString()
            // A zero flag yields null; any other flag value means a long follows and is read.
            val limitToday = if (source.readInt() == 0) null else source.readLong()
            val limitMonth = if (source.readInt() == 0) null else source.readLong()
            val bindChannelList = if (source.readInt() == 0) {
                null
            } else {
                val size = source.readInt()
                // The list is pre-sized with the count read from the parcel.
                val list = ArrayList<BindChannelInfo>(size)
                repeat(size) {
                    // Each entry is cast back to BindChannelInfo, matching the writeSerializable
                    // calls on the writing side.
                    list.add(source.readSerializable() as BindChannelInfo)
                }
                list
            }
            return BindBankCardInfo(
                bankCode,
                bankName,
                cardType,
                cardNo,
                imgPathDefault,
                imgPathDark,
                limitToday,
                limitMonth,
                bindChannelList
            )
        }

        override fun newArray(size: Int): Array<BindBankCardInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BindBankCardInfo> = BindBankCardInfoCreator()
    }
}
