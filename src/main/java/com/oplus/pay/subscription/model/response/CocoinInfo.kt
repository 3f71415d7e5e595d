/*
 * Carries an optional balance as a Parcelable, so null survives a round trip through a Parcel:
 * writeToParcel puts an int flag before the value, and CREATOR reads the same flag back.
 */
package com.oplus.pay.subscription.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class CocoinInfo(
    var balance: Long?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CocoinInfo> = object : Parcelable.Creator<CocoinInfo> {
            override fun createFromParcel(parcel: Parcel): CocoinInfo {
                return CocoinInfo(
                    if (parcel.readInt() == 0) {
                        null
                    } else {
                        parcel.readLong()
                    }
                )
            }

            override fun newArray(size: Int): Array<CocoinInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The property is copied to a local so that the mutable var smart-casts to Long.
        val balance = this.balance
        if (balance == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(balance)
        }
    }
}
