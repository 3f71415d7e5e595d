/*
 * Carries nullable signing, binding, limit and bank card fields and moves them through an Android
 * Parcel by hand. writeToParcel writes the fields in declaration order, and FreePwdInfoCreator
 * reads them back in exactly that order, so the two must be changed together. The companion
 * CREATOR field exposes that creator under the name the Parcelable runtime expects.
 */
package com.oplus.pay.channel.model.response

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@SuppressLint("ParcelCreator")
@Keep
data class FreePwdInfo(
    val isSigned: String? = null,
    val bindId: String? = null,
    val bindTime: String? = null,
    val userLoginId: String? = null,
    val limitAmount: Int?,
    val limitToday: Int?,
    val limitMonth: Int?,
    val bankCardFrontName: String? = null,
    val bankCardIcon: String? = null
) : Parcelable {
    override fun describeContents() = 0
    /**
     * Strings go in with writeString, which can carry null, while the Int limits use the flag
     * scheme below because writeInt has no null form.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(isSigned)
        dest.writeString(bindId)
        dest.writeString(bindTime)
        dest.writeString(userLoginId)
        // Nullable ints are written as a presence flag (0 = null, 1 = value follows)
        if (limitAmount == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(limitAmount)
        }

        if (limitToday == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(limitToday)
        }

        if (limitMonth == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(limitMonth)
        }

        dest.writeString(bankCardFrontName)
        dest.writeString(bankCardIcon)
    }

    class FreePwdInfoCreator : Parcelable.Creator<FreePwdInfo> {
        override fun createFromParcel(parcel: Parcel): FreePwdInfo {
            // Arguments are read by position in write order. Each limit reads a flag first and
            // reads a value only when the flag is nonzero. For example, flag 1 then 500 gives
            // limitAmount 500, while flag 0 gives null without consuming another int.
            return FreePwdInfo(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<out FreePwdInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<FreePwdInfo> = FreePwdInfoCreator()
    }
}
