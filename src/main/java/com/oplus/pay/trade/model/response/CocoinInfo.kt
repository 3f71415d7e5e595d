/*
 * Carries an optional Long balance and moves it between Android components as a Parcelable.
 * writeToParcel writes a presence flag and then the value, and CREATOR.fromParcel reads them back
 * in the same order. A written instance therefore rebuilds into one that equals it, since
 * equality, hashing and text all rest on the single balance field.
 */
package com.oplus.pay.trade.model.response

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class CocoinInfo(

    val balance: Long?

) : Parcelable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CocoinInfo) return false

        if (balance != other.balance) return false

        return true
    }

    override fun hashCode(): Int {
        // A null balance hashes to 0, which fits equals treating two null balances as equal.
        return balance?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "CocoinInfo(balance=$balance)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading 0/1 flag marks whether the balance is present
        if (balance == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(balance)
        }
    }

    companion object {
        @JvmField
 val CREATOR = object : Parcelable.Creator<CocoinInfo> {
            override fun createFromParcel(parcel: Parcel): CocoinInfo {
        return fromParcel(parcel);
            }

            private fun fromParcel(parcel: Parcel): CocoinInfo {
        return CocoinInfo(
                    if (parcel.readInt() == 0) {
                        null
                    } else {
                        parcel.readLong()
                    }
                )
            }

            private fun newTypedArray(size: Int): Array<CocoinInfo?> {
        return arrayOfNulls(size)
            }

            override fun newArray(size: Int): Array<CocoinInfo?> {
        return newTypedArray(size);
            }

            
        }
    }
}
