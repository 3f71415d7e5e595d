/*
 * Carries one bank card's details across Android Parcels. writeToParcel writes the six strings,
 * then each nullable limit and the channel list behind an int flag (0 for null, 1 for present).
 * BankCardInfoCreator reads the same fields in the same order, so any change on one side must be
 * mirrored on the other.
 */
package com.oplus.pay.trade.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import java.util.ArrayList

/**
 * @param cardNo            卡号
 * @param cardType          卡类型
 * @param bankCode          银行编码
 * @param bankName          银行名称
 * @param imgPathDefault   (亮色UI) 图片地址
 * @param imgPathDark      (Dark UI) 图片地址
 */
@Keep
data class BankCardInfo(
    val cardNo: String?,
    val cardType: String?,
    val bankCode: String?,
    val bankName: String?,
    val imgPathDefault: String?,
    val imgPathDark: String?,
    val limitToday: Long?,
    val limitMonth: Long?,
    val bindChannelList: List<BindChannel>?

) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order of writes is the whole format, because readers match by position and not by name;
     * adding or reordering a field shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cardNo)
        parcel.writeString(cardType)
        parcel.writeString(bankCode)
        parcel.writeString(bankName)
        parcel.writeString(imgPathDefault)
        parcel.writeString(imgPathDark)

        // The flag tells a null apart from any real value: null writes just 0, while 500 writes 1
        // and then 500.
        if (limitToday == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(limitToday)
        }

        if (limitMonth == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(limitMonth)
        }

        // A list writes flag 1, then its count, then each BindChannel inline; two entries take the
        // flag, 2, and two string pairs.
        if (bindChannelList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(bindChannelList.size)
            for (bindChannel in bindChannelList) {
                bindChannel.writeToParcel(parcel, flags)
            }
        }
    }

    class BankCardInfoCreator : Parcelable.Creator<BankCardInfo> {
        override fun createFromParcel(parcel: Parcel): BankCardInfo {
            return BankCardInfo(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) {
                    null
                } else {
                    parcel.readLong()
                },
                if (parcel.readInt() == 0) {
                    null
                } else {
                    parcel.readLong()
                },
                if (parcel.readInt() == 0) {
                    null
                } else {
                    // The loop reads exactly the stored count of BindChannel records, so the
                    // parcel position ends right after the list. An empty list comes back empty,
                    // not null.
                    val size = parcel.readInt()
                    val bindChannelList = ArrayList<BindChannel>(size)
                    for (i in 0 until size) {
                        bindChannelList.add(BindChannel.CREATOR.createFromParcel(parcel))
                    }
                    bindChannelList
                }
            )
        }

        override fun newArray(size: Int): Array<BankCardInfo?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        /**
         * Android looks up this static CREATOR field to rebuild the class.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BankCardInfo> = BankCardInfoCreator()
    }
}
