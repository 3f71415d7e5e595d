/*
 * Carries a pre-payment order's product, price, merchant, user and callback details between
 * Android components by hand-written Parcel code. writeToParcel writes the fields in one fixed
 * order, and CREATOR.createFromParcel reads them back in that same order. A field added to,
 * removed from or reordered in only one method would shift every later read onto the wrong value.
 * The nullable price and allowAssets each travel behind an int flag: 0 for null, 1 for present.
 */
package com.oplus.pay.trade.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.parcelableCreator

@Keep
data class PrePayInfo(
    val productName: String?,
    val productDesc: String?,
    val price: Long?,
    val tradeType: String?,
    val allowAssets: AllowAssets?,
    val countryCode: String?,
    val currencyCode: String?,
    val partnerOrder: String?,
    val merchantNo: String?,
    val subMerchantNo: String?,
    val renewProductCode: String?,
    val signPartnerOrder: String?,
    val subUserId: String?,
    val subUserName: String?,
    val thirdPartId: String?,
    val specificVoucher: String?,
    val attach: String?,
    val notifyUrl: String?,
    val signNotifyUrl: String?,
    val mType: Int
) : Parcelable {

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field the platform looks up
     * when unparceling.
     */
    companion object CREATOR : Parcelable.Creator<PrePayInfo> {

        override fun createFromParcel(parcel: Parcel): PrePayInfo =
            PrePayInfo(
                productName = parcel.readString(),
                productDesc = parcel.readString(),
                price = if (parcel.readInt() == 0) null else parcel.readLong(),
                tradeType = parcel.readString(),
                allowAssets = if (parcel.readInt() == 0) null else parcelableCreator<AllowAssets>().createFromParcel(parcel),
                countryCode = parcel.readString(),
                currencyCode = parcel.readString(),
                partnerOrder = parcel.readString(),
                merchantNo = parcel.readString(),
                subMerchantNo = parcel.readString(),
                renewProductCode = parcel.readString(),
                signPartnerOrder = parcel.readString(),
                subUserId = parcel.readString(),
                subUserName = parcel.readString(),
                thirdPartId = parcel.readString(),
                specificVoucher = parcel.readString(),
                attach = parcel.readString(),
                notifyUrl = parcel.readString(),
                signNotifyUrl = parcel.readString(),
                mType = parcel.readInt()
            )

        override fun newArray(size: Int): Array<PrePayInfo?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(productName)
        parcel.writeString(productDesc)
        if (price == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(price)
        }
        parcel.writeString(tradeType)
        if (allowAssets == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            allowAssets.writeToParcel(parcel, flags)
        }
        parcel.writeString(countryCode)
        parcel.writeString(currencyCode)
        parcel.writeString(partnerOrder)
        parcel.writeString(merchantNo)
        parcel.writeString(subMerchantNo)
        parcel.writeString(renewProductCode)
        parcel.writeString(signPartnerOrder)
        parcel.writeString(subUserId)
        parcel.writeString(subUserName)
        parcel.writeString(thirdPartId)
        parcel.writeString(specificVoucher)
        parcel.writeString(attach)
        parcel.writeString(notifyUrl)
        parcel.writeString(signNotifyUrl)
        // mType is non-null, so it is written as a bare int with no presence flag, matching the
        // final readInt on the read side.
        parcel.writeInt(mType)
    }
}
