/*
 * Carries a fee name and amount between Android components as a Parcelable. writeToParcel writes
 * the name, then a presence flag, then the amount. The nested creator reads these fields back in
 * the same order, so the two sides must change together. Each override first asks PatchProxy
 * whether the call is handled elsewhere, and returns that result if so.
 */
package com.oplus.pay.order.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

/**
 * 折扣描述信息
 *
 * @property name 折扣描述信息
 */
@Keep
data class AdditionalFee(
    val name: String?,
    val amount: Int?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // When the proxy reports the call as supported, the method returns at once and nothing is
        // written.
        if (PatchProxy.proxy(
                arrayOf<Any>(out, flags),
                this,
                changeQuickRedirect,
                false,
                7672,
                arrayOf<Class<*>>(
                    Parcel::class.java,
                    Int::class.javaPrimitiveType!!
                ),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        out.writeString(name)
        // A null amount is written as a single 0 flag. A value such as 250 is written as 1
        // followed by 250, so the reader can tell null apart from a real zero.
        if (amount == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(amount)
        }
    }

    companion object {
        @kotlin.jvm.JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        @kotlin.jvm.JvmField
        val CREATOR: Parcelable.Creator<AdditionalFee> = AdditionalFeeCreator()
    }

    class AdditionalFeeCreator : Parcelable.Creator<AdditionalFee> {

        companion object {
            @kotlin.jvm.JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }

        /**
         * Reads the name, then the flag, then the amount only when the flag is not 0. Kotlin
         * evaluates constructor arguments left to right, which keeps this order matched to
         * writeToParcel.
         */
        fun readFromParcel(parcel: Parcel): AdditionalFee {
            PatchProxy.proxy(
                arrayOf<Any>(parcel),
                this,
                changeQuickRedirect,
                false,
                7673,
                arrayOf<Class<*>>(
                    Parcel::class.java
                ),
                AdditionalFee::class.java
            ).run {
                if (isSupported) {
                    return result as AdditionalFee
                }
            }
            return AdditionalFee(
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        fun createArray(size: Int): Array<AdditionalFee?> {
            return arrayOfNulls(size)
        }

        override fun newArray(size: Int): Array<AdditionalFee?> {
            PatchProxy.proxy(
                arrayOf(size),
                this,
                changeQuickRedirect,
                false,
                7674,
                arrayOf(Integer.TYPE),
                Array<Any>::class.java
            ).run {
                if (isSupported) {
                    return result as Array<AdditionalFee?>
                }
            }
            return createArray(size)
        }

        /**
         * Delegates to readFromParcel unless the proxy supplies the object itself.
         */
        override fun createFromParcel(parcel: Parcel): AdditionalFee {
            PatchProxy.proxy(
                arrayOf(parcel),
                this,
                changeQuickRedirect,
                false,
                7675,
                arrayOf(Parcel::class.java),
                Any::class.java
            ).run {
                if (isSupported) {
                    return result as AdditionalFee
                }
            }
            return readFromParcel(parcel)
        }
    }
}
