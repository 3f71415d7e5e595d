/*
 * Carries a user's vouchers, cocoin info and credit info across a Parcel. writeToParcel puts a 0
 * or 1 presence flag before each field, and ParcelCreator reads the fields back in the same order.
 * Vouchers go in as a size followed by each item serialized. Cocoin and credit info write and read
 * themselves through their own parcel methods.
 */
package com.oplus.pay.subscription.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class V2Assets(
    var voucherInfoList: MutableList<Voucher>?,
    var cocoinInfo: CocoinInfo?,
    var creditInfo: CreditInfo?) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<V2Assets> = ParcelCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A 0 flag marks a null list. An empty list writes 1 and then size 0, so it reads back as
        // an empty list, not null.
        if(this.voucherInfoList == null) {
            out.writeInt(0)
        }
        else {
            out.writeInt(1)
            out.writeInt(this.voucherInfoList!!.size)
            // The size written just before this loop tells the reader how many serialized vouchers
            // to read.
            for (voucher in this.voucherInfoList!!) {
                out.writeSerializable(voucher)
            }
        }

        if( this.cocoinInfo == null) {
            out.writeInt(0)
        }
        else {
            out.writeInt(1)
            this.cocoinInfo!!.writeToParcel(out, flags)
        }

        if(this.creditInfo == null) {
            out.writeInt(0)
        }
        else {
            out.writeInt(1)
            this.creditInfo!!.writeToParcel(out, flags)
        }
    }

    class ParcelCreator : Parcelable.Creator<V2Assets> {
        fun readFromParcel(parcel: Parcel): V2Assets {
            val voucherInfoList:MutableList<Voucher>?;
            if(parcel.readInt() == 0) {
                voucherInfoList = null;
            }
            else {
                val size = parcel.readInt();
                voucherInfoList = ArrayList<Voucher>(size);
                var i:Int = 0;
                while(i < size) {
                    voucherInfoList.add(parcel.readSerializable() as Voucher);
                    i = i + 1;
                }
            }

            // Kotlin evaluates arguments left to right, so the cocoin flag is read before the
            // credit flag, matching the write order.
            return V2Assets(voucherInfoList,
                    if(parcel.readInt() == 0) null else CocoinInfo.CREATOR.createFromParcel(parcel),
                    if(parcel.readInt() == 0) null else CreditInfo.CREATOR.createFromParcel(parcel))
        }

        fun createArray(size: Int): Array<V2Assets?> {
            return arrayOfNulls<V2Assets>(size)
        }

        override fun createFromParcel(parcel:Parcel): V2Assets {
            return readFromParcel(parcel);
        }

        override fun newArray(size:Int): Array<V2Assets?> {
            return createArray(size);
        }
    }
}
