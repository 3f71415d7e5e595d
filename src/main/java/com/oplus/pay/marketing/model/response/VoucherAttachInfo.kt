/*
 * Carries a voucher attachment's name, description and two links as four nullable strings that can
 * be passed through an Android Parcel. writeToParcel and the Parcel constructor use the same field
 * order, so they must change together; CREATOR rebuilds instances through that constructor.
 */
package com.oplus.pay.marketing.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

@Keep
data class VoucherAttachInfo(
    val name: String?,
    val description: String?,
    val redirectUrl: String?,
    val imgUrl: String?
) : Parcelable {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        @JvmField
        val CREATOR = object : Parcelable.Creator<VoucherAttachInfo> {

            override fun createFromParcel(parcel: Parcel): VoucherAttachInfo {
                // Asks the Robust patch proxy whether an installed patch handles this call.
                val result = PatchProxy.proxy(
                    arrayOf(parcel),
                    this,
                    changeQuickRedirect,
                    false,
                    5982,
                    arrayOf(Parcel::class.java),
                    VoucherAttachInfo::class.java
                )
                // If a patch handles the call, its result is cast and returned; otherwise the four
                // strings are read from the parcel.
                return if (result.isSupported) result.result as VoucherAttachInfo else VoucherAttachInfo(
                    parcel
                )
            }

            override fun newArray(size: Int): Array<VoucherAttachInfo?> {
                return arrayOfNulls(size)
            }

        }
    }

    /**
     * Reads strings in the order name, description, redirectUrl, imgUrl; a null that was written
     * comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes the fields only when no patch has taken over the call.
        if (!PatchProxy.proxy(
                arrayOf(parcel, flags),
                this,
                changeQuickRedirect,
                false,
                5976,
                arrayOf(Parcel::class.java, Int::class.java),
                Void.TYPE
            ).isSupported
        ) {
            parcel.writeString(name)
            parcel.writeString(description)
            parcel.writeString(redirectUrl)
            parcel.writeString(imgUrl)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
