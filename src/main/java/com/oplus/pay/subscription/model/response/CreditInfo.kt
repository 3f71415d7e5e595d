/*
 * Carries credit settings and their description texts as a Parcelable. Each nullable Int is
 * written as a presence flag and then the value. Strings and string arrays are written as they
 * are. createFromParcel must read the fields in exactly the order that writeToParcel writes them,
 * or every later field shifts. equals and hashCode are written out by hand because the default
 * data class versions would compare the two arrays by reference.
 */
package com.oplus.pay.subscription.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * 信用信息
 */

@Keep
data class CreditInfo(
    val creditEnabled: String?,

    var creditCount: Int?,

    val creditRate: Int?,
    /**
     * 信用描述
     */
    val creditDesc: String?,

    val creditConditionDesc: Array<String>?,

    val creditQuantityDesc: Array<String>?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CreditInfo> = object : Parcelable.Creator<CreditInfo> {
            override fun createFromParcel(parcel: Parcel): CreditInfo {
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
                    parcel.createStringArray(),
                    parcel.createStringArray()
                )
            }

            override fun newArray(size: Int): Array<CreditInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    // Arrays are compared by content
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CreditInfo

        if (creditEnabled != other.creditEnabled) return false
        if (creditCount != other.creditCount) return false
        if (creditRate != other.creditRate) return false
        if (creditDesc != other.creditDesc) return false
        // Two null arrays count as equal, but a null array never equals a non-null one.
        if (creditConditionDesc != null) {
            if (other.creditConditionDesc == null) return false
            if (!creditConditionDesc.contentEquals(other.creditConditionDesc)) return false
        } else if (other.creditConditionDesc != null) return false
        if (creditQuantityDesc != null) {
            if (other.creditQuantityDesc == null) return false
            if (!creditQuantityDesc.contentEquals(other.creditQuantityDesc)) return false
        } else if (other.creditQuantityDesc != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = creditEnabled?.hashCode() ?: 0
        // A null Int adds 0, so a null creditCount and a creditCount of 0 hash alike, although
        // equals tells them apart; with every field null the result is 0.
        result = 31 * result + (creditCount ?: 0)
        result = 31 * result + (creditRate ?: 0)
        result = 31 * result + (creditDesc?.hashCode() ?: 0)
        // contentHashCode matches the contentEquals checks in equals, so equal objects get equal
        // hashes.
        result = 31 * result + (creditConditionDesc?.contentHashCode() ?: 0)
        result = 31 * result + (creditQuantityDesc?.contentHashCode() ?: 0)
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(creditEnabled)
        // The local copy lets the var property smart-cast to Int; creditRate is a val and needs no
        // copy.
        val creditCount = this.creditCount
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
        // The arrays must come last, after the two strings and the two flagged ints, to match the
        // read order in createFromParcel.
        parcel.writeStringArray(creditConditionDesc)
        parcel.writeStringArray(creditQuantityDesc)
    }
}
