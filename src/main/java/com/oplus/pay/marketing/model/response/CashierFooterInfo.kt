/*
 * Holds one cashier footer marketing entry as ten nullable strings and lets it pass between
 * components as an Android Parcel. writeToParcel writes the fields in declaration order, and the
 * CREATOR companion reads them back by position in that same order, so the two sides must stay in
 * step.
 */
package com.oplus.pay.marketing.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * 收银台底部营销
 *
 * @param styleCode 样式编码
 * @param marketText 营销文案
 * @param paymentCode 支付方式编码
 * @param paymentType 支付方式类型
 * @param promotionTag 促销标签
 * @param trackId 上报点标识
 * @param iconUrl icon浅色
 * @param darkIconUrl icon深色
 * @param buttonUrl 按钮跳转浅色
 * @param darkButtonUrl 按钮跳转深色
 */
@Keep
data class CashierFooterInfo(
    val styleCode: String?,
    val marketText: String?,
    val paymentCode: String?,
    val paymentType: String?,
    val promotionTag: String?,
    val trackId: String?,
    val iconUrl: String?,
    val darkIconUrl: String?,
    val buttonUrl: String?,
    val darkButtonUrl: String?,
) : Parcelable {

    /**
     * Parcel.writeString accepts null, so any absent field is written as null and comes back as
     * null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(styleCode)
        parcel.writeString(marketText)
        parcel.writeString(paymentCode)
        parcel.writeString(paymentType)
        parcel.writeString(promotionTag)
        parcel.writeString(trackId)
        parcel.writeString(iconUrl)
        parcel.writeString(darkIconUrl)
        parcel.writeString(buttonUrl)
        parcel.writeString(darkButtonUrl)
    }

    /**
     * Returns 0 because every field is a plain string and none holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CashierFooterInfo> {
        /**
         * Each readString result maps by position to a constructor parameter. Adding, removing or
         * reordering a field means changing this call and writeToParcel the same way, or values
         * land in the wrong properties.
         */
        override fun createFromParcel(parcel: Parcel): CashierFooterInfo {
            return CashierFooterInfo(
                parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Every slot of the returned array starts as null.
         */
        override fun newArray(size: Int): Array<CashierFooterInfo?> {
            return arrayOfNulls(size)
        }
    }
}
