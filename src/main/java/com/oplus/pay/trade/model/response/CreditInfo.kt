/*
 * Holds optional credit settings and their display texts, and passes them through an Android
 * Parcel. writeToParcel and CREATOR.fromParcel must visit the six fields in the same order. The
 * two Int fields each take a 0/1 flag, while the strings and string lists rely on Parcel's own
 * null handling. equals, hashCode and toString cover all six fields, so a parcelled copy equals
 * its source when the lists hold the same strings.
 */
package com.oplus.pay.trade.model.response

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class CreditInfo(

    val creditEnabled: String?,
    val creditCount: Int?,
    val creditRate: Int?,
    val creditDesc: String?,

    val creditConditionDesc: List<String>?,
    val creditQuantityDesc: List<String>?

) : Parcelable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CreditInfo) return false

        if (creditEnabled != other.creditEnabled) return false
        if (creditCount != other.creditCount) return false
        if (creditRate != other.creditRate) return false
        if (creditDesc != other.creditDesc) return false
        if (creditConditionDesc != other.creditConditionDesc) return false
        if (creditQuantityDesc != other.creditQuantityDesc) return false

        return true
    }

    override fun hashCode(): Int {
        var result = creditEnabled?.hashCode() ?: 0
        // Each step multiplies by 31 before adding the next field, and null fields add 0. Field
        // order therefore matters: swapping the values of creditCount and creditRate generally
        // changes the hash.
        result = 31 * result + (creditCount?.hashCode() ?: 0)
        result = 31 * result + (creditRate?.hashCode() ?: 0)
        result = 31 * result + (creditDesc?.hashCode() ?: 0)
        result = 31 * result + (creditConditionDesc?.hashCode() ?: 0)
        result = 31 * result + (creditQuantityDesc?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CreditInfo(creditEnabled=$creditEnabled, creditCount=$creditCount," +
                " creditRate=$creditRate, creditDesc=$creditDesc," +
                " creditConditionDesc=$creditConditionDesc," +
                " creditQuantityDesc=$creditQuantityDesc)"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This write order is the read order in fromParcel. Adding or moving a field means changing
     * both places, or every later read takes the wrong bytes.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(creditEnabled)
        // Nullable ints are written with a leading 0/1 presence flag
        if (creditCount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(creditCount)
        }
        if (creditRate == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(creditRate)
        }
        parcel.writeString(creditDesc)
        // A null list is written so that createStringArrayList reads it back as null, not as an
        // empty list.
        parcel.writeStringList(creditConditionDesc)
        parcel.writeStringList(creditQuantityDesc)
    }

    companion object {
        @JvmField
 val CREATOR = object : Parcelable.Creator<CreditInfo> {
            override fun createFromParcel(parcel: Parcel): CreditInfo {
        return fromParcel(parcel);
            }

            private fun fromParcel(parcel: Parcel): CreditInfo {
        return CreditInfo(
                    parcel.readString(),
                    if (parcel.readInt() == 0) {
                        null
                    } else {
                        parcel.readInt()
                    },
                    if (parcel.readInt() == 0) {
                        null
                    } else {
                        parcel.readInt()
                    },
                    parcel.readString(),
                    parcel.createStringArrayList(),
                    parcel.createStringArrayList(),
                )
            }

            private fun newTypedArray(size: Int): Array<CreditInfo?> {
        return arrayOfNulls(size)
            }

            override fun newArray(size: Int): Array<CreditInfo?> {
        return newTypedArray(size);
            }

            
        }
    }
}
