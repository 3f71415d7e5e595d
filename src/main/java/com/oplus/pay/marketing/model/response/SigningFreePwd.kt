/*
 * Carries the password-free signing response fields, all nullable strings, and passes them through
 * an Android Parcel. writeToParcel writes the five strings in declaration order, and PwdCreator
 * reads them back in that order. equals and hashCode compare and hash all five, with null matching
 * only null and hashing to 0.
 */
package com.oplus.pay.marketing.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * 免密签约回参
 * @param styleCode 样式标示
 * @param paymentCode 支付工具code
 * @param marketText 营销文案
 * @param showProductDesc 标题显示产品描述
 * @param trackId 埋点trackId
 */
@Keep
data class SigningFreePwd(
    val styleCode: String?,
    var paymentCode: String?,
    var marketText: String?,
    val showProductDesc: String?,
    val trackId: String?,
) : Parcelable {

    /**
     * Equal only when all five strings match, with a null matching only a null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SigningFreePwd) return false

        if (styleCode != other.styleCode) return false
        if (paymentCode != other.paymentCode) return false
        if (marketText != other.marketText) return false
        if (showProductDesc != other.showProductDesc) return false
        return trackId == other.trackId
    }

    /**
     * Folds the five string hashes with a multiplier of 31, where each null adds 0.
     */
    override fun hashCode(): Int {
        var result = styleCode?.hashCode() ?: 0
        result = 31 * result + (paymentCode?.hashCode() ?: 0)
        result = 31 * result + (marketText?.hashCode() ?: 0)
        result = 31 * result + (showProductDesc?.hashCode() ?: 0)
        result = 31 * result + (trackId?.hashCode() ?: 0)
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * writeString accepts null, so no presence flag is needed; the order must match
     * createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(styleCode)
        dest.writeString(paymentCode)
        dest.writeString(marketText)
        dest.writeString(showProductDesc)
        dest.writeString(trackId)
    }

    /**
     * Exposed as a static field for Android to find when unparceling.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SigningFreePwd> = PwdCreator()
    }

    class PwdCreator : Parcelable.Creator<SigningFreePwd> {

        /**
         * Arguments are read in the order they are written here, which must stay aligned with
         * writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel): SigningFreePwd {
            return SigningFreePwd(
                styleCode = parcel.readString(),
                paymentCode = parcel.readString(),
                marketText = parcel.readString(),
                showProductDesc = parcel.readString(),
                trackId = parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<SigningFreePwd?> {
            return arrayOfNulls(size)
        }
    }
}
