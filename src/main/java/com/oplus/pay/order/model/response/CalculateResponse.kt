/*
 * Carries a price-calculation result (amounts, deductions, a list of additional fees, and payment
 * and channel identifiers) between Android components through a Parcel. writeToParcel writes the
 * fields in one fixed order, and the Parcel constructor, reached through CREATOR, reads them back
 * in that same order. Nullable Int fields travel as a presence flag followed by the value, while
 * Strings are written directly. equals, hashCode and toString are spelled out by hand over the
 * same sixteen constructor properties.
 */
package com.oplus.pay.order.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class CalculateResponse(
        val actualAmount: String?,
        val voucherDeductAmount: Int?,
        val cocoinDeductAmount: Int?,
        val cocoinPayAmount: String?,
        val creditDeductAmount: Int?,
        val actualCreditCount: Int?,
        val combineDiscountAmount: Int?,
        val additionFees: List<AdditionalFee>?,
        val additionFeeAmount: Int?,
        /* 优惠总金额
         */
        val promotionDiscountAmount: Int?,
        var paymentCode: String?,
        val paymentType: String?,
        var promotionId: String? ,

        val channelRouteId:String?,
        val channelCode:String?,
        val channelPaymentScene:String?

) : Parcelable {
    /**
     * Reads fields strictly in the order writeToParcel writes them. Each nullable Int is preceded
     * by a flag: 0 means null and no value follows, any other flag means the next int is the
     * value. For example, voucherDeductAmount = 500 is written as 1, 500, and null as a lone 0. If
     * the read and write orders ever differ, every field after the mismatch is read from the wrong
     * position.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            // the list is written as its size followed by each fee, without per-item markers
            if (parcel.readInt() == 0) null else {
                // The size is read only after a non-zero presence flag. An empty list is written
                // as 1, 0, so it comes back as an empty list rather than null.
                val size = parcel.readInt()
                ArrayList<AdditionalFee>(size).apply {
                    repeat(size) {
                        // Each fee consumes exactly what AdditionalFee's own writeToParcel
                        // produced. If those two drift apart, the fields that follow the list are
                        // misread.
                        add(AdditionalFee.CREATOR.createFromParcel(parcel))
                    }
                }
            },
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Compares all sixteen constructor properties. paymentCode and promotionId are var, so
     * changing either one after the object is stored in a hash-based collection changes its
     * equality and hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CalculateResponse) return false

        if (actualAmount != other.actualAmount) return false
        if (voucherDeductAmount != other.voucherDeductAmount) return false
        if (cocoinDeductAmount != other.cocoinDeductAmount) return false
        if (cocoinPayAmount != other.cocoinPayAmount) return false
        if (creditDeductAmount != other.creditDeductAmount) return false
        if (actualCreditCount != other.actualCreditCount) return false
        if (combineDiscountAmount != other.combineDiscountAmount) return false
        // List equality is element by element, so this result depends on how AdditionalFee
        // implements equals.
        if (additionFees != other.additionFees) return false
        if (additionFeeAmount != other.additionFeeAmount) return false
        if (promotionDiscountAmount != other.promotionDiscountAmount) return false
        if (paymentCode != other.paymentCode) return false
        if (paymentType != other.paymentType) return false
        if (promotionId != other.promotionId) return false
        if (channelRouteId != other.channelRouteId) return false
        if (channelCode != other.channelCode) return false
        if (channelPaymentScene != other.channelPaymentScene) return false

        return true
    }

    /**
     * Folds each field into the running result by multiplying by 31 and adding the field's hash,
     * with 0 for null. It uses exactly the fields equals compares, so equal objects get equal
     * hashes.
     */
    override fun hashCode(): Int {
        var result = actualAmount?.hashCode() ?: 0
        result = 31 * result + (voucherDeductAmount?.hashCode() ?: 0)
        result = 31 * result + (cocoinDeductAmount?.hashCode() ?: 0)
        result = 31 * result + (cocoinPayAmount?.hashCode() ?: 0)
        result = 31 * result + (creditDeductAmount?.hashCode() ?: 0)
        result = 31 * result + (actualCreditCount?.hashCode() ?: 0)
        result = 31 * result + (combineDiscountAmount?.hashCode() ?: 0)
        result = 31 * result + (additionFees?.hashCode() ?: 0)
        result = 31 * result + (additionFeeAmount?.hashCode() ?: 0)
        result = 31 * result + (promotionDiscountAmount?.hashCode() ?: 0)
        result = 31 * result + (paymentCode?.hashCode() ?: 0)
        result = 31 * result + (paymentType?.hashCode() ?: 0)
        result = 31 * result + (promotionId?.hashCode() ?: 0)
        result = 31 * result + (channelRouteId?.hashCode() ?: 0)
        result = 31 * result + (channelCode?.hashCode() ?: 0)
        result = 31 * result + (channelPaymentScene?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CalculateResponse(actualAmount=$actualAmount, voucherDeductAmount=$voucherDeductAmount, cocoinDeductAmount=$cocoinDeductAmount, cocoinPayAmount=$cocoinPayAmount, creditDeductAmount=$creditDeductAmount, actualCreditCount=$actualCreditCount, combineDiscountAmount=$combineDiscountAmount, additionFees=$additionFees, additionFeeAmount=$additionFeeAmount, promotionDiscountAmount=$promotionDiscountAmount, paymentCode=$paymentCode, paymentType=$paymentType, promotionId=$promotionId, channelRouteId=$channelRouteId, channelCode=$channelCode, channelPaymentScene=$channelPaymentScene)"
    }

    /**
     * The write order here is the wire format that the Parcel constructor reads, so a field added
     * in one place must be added at the same position in the other.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(actualAmount)
        // The 0/1 flag lets the reader tell null apart from a real value such as 0.
        if (voucherDeductAmount == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(voucherDeductAmount)
        }
        if (cocoinDeductAmount == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(cocoinDeductAmount)
        }
        parcel.writeString(cocoinPayAmount)
        if (creditDeductAmount == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(creditDeductAmount)
        }
        if (actualCreditCount == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(actualCreditCount)
        }
        if (combineDiscountAmount == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(combineDiscountAmount)
        }
        if (additionFees == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            // The size is written before the items so the reader knows how many fees to rebuild;
            // the flags are passed unchanged to each fee.
            parcel.writeInt(additionFees.size)
            additionFees.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        if (additionFeeAmount == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(additionFeeAmount)
        }
        if (promotionDiscountAmount == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(promotionDiscountAmount)
        }
        // These Strings need no flag because Parcel.writeString accepts null and readString
        // returns it back.
        parcel.writeString(paymentCode)
        parcel.writeString(paymentType)
        parcel.writeString(promotionId)
        parcel.writeString(channelRouteId)
        parcel.writeString(channelCode)
        parcel.writeString(channelPaymentScene)
    }

    /**
     * Returns 0 because the object holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Android framework looks up a member named CREATOR to rebuild instances, so this name
     * must stay as it is.
     */
    companion object CREATOR : Parcelable.Creator<CalculateResponse> {
        override fun createFromParcel(parcel: Parcel): CalculateResponse {
            return CalculateResponse(parcel)
        }

        /**
         * Returns an array of nulls of the requested size, which the framework fills when it
         * unparcels an array of these objects.
         */
        override fun newArray(size: Int): Array<CalculateResponse?> {
            return arrayOfNulls(size)
        }
    }
}
