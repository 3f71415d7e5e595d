/*
 * Carries unclaimed vouchers with a separate count and packs them into a Parcel by hand. The write
 * and the nested creator's read must keep the same field order: presence flag, list size, each
 * voucher as Serializable, then count.
 */
package com.oplus.pay.subscription.model.response

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class UnReciveVoucher(var notClaimedVouList: List<Voucher>?, var count: Int) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // 0 marks a null list, 1 is followed by the size and the items
        if (notClaimedVouList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The size tells the reader how many vouchers follow.
            parcel.writeInt(notClaimedVouList!!.size)
            for (i in notClaimedVouList!!.indices) {
                parcel.writeSerializable(notClaimedVouList!![i])
            }
        }
        // count is written in both branches, so the reader's last readInt always finds it.
        parcel.writeInt(count)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UnReciveVoucher> = UnReciveVoucherCreator()
    }

    class UnReciveVoucherCreator : Parcelable.Creator<UnReciveVoucher> {
        fun readFromParcel(parcel: Parcel): UnReciveVoucher {
            val arrayList: java.util.ArrayList<Voucher>?
            if (parcel.readInt() == 0) {
                arrayList = null
            } else {
                val readInt = parcel.readInt()
                arrayList = ArrayList(readInt)
                for (i in 0 until readInt) {
                    // A read item that is not a Voucher throws ClassCastException here.
                    arrayList.add(parcel.readSerializable() as Voucher)
                }
            }
            return UnReciveVoucher(arrayList, parcel.readInt())
        }

        /**
         * Returns a null-filled array of the requested size, as the Parcelable contract asks.
         */
        override fun newArray(i: Int): Array<UnReciveVoucher?> {
            return arrayOfNulls<UnReciveVoucher>(i)
        }

        override fun createFromParcel(parcel: Parcel): UnReciveVoucher {
            return readFromParcel(parcel)
        }
    }
}
