/*
 * Holds three nullable strings, tag, subject and showStyle, and carries them through an Android
 * Parcel. Every method with a body first calls PatchProxy.proxy with changeQuickRedirect and a
 * fixed per-method number, and returns the proxy's result when it reports isSupported; otherwise
 * the plain body runs. writeToParcel and the nested creator share one field order, so a parcel
 * written by one reads back as an equal object.
 */
package com.oplus.pay.trade.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

@Keep
data class TagInfo(
    val tag: String?,
    val subject: String?,
    val showStyle: String?
) : Parcelable {
    /**
     * Returns 0 because no field is a file descriptor or other special object.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // When the proxy reports isSupported, nothing at all is written to the parcel.
        if (PatchProxy.proxy(
                arrayOf<Any?>(out, java.lang.Integer.valueOf(flags)),
                this,
                changeQuickRedirect,
                false,
                16789,
                arrayOf(Parcel::class.java, Integer.TYPE),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // Order tag, subject, showStyle must match the reads in createFromParcel; a null string
        // round-trips as null.
        out.writeString(tag)
        out.writeString(subject)
        out.writeString(showStyle)
    }

    /**
     * Its companion has its own changeQuickRedirect, separate from the one on TagInfo, so creator
     * methods and instance methods are redirected independently.
     */
    class TagInfoCreator : Parcelable.Creator<TagInfo> {
        override fun newArray(size: Int): Array<TagInfo?> {
            val proxy = PatchProxy.proxy(
                arrayOf<Any?>(Integer.valueOf(size)),
                this,
                changeQuickRedirect,
                false,
                16791,
                arrayOf(Integer.TYPE),
                Array<Any>::class.java
            )
            return if (proxy.isSupported) proxy.result as Array<TagInfo?> else arrayOfNulls(size)
        }

        override fun createFromParcel(parcel: Parcel): TagInfo {
            val proxy = PatchProxy.proxy(
                arrayOf<Any?>(parcel),
                this,
                changeQuickRedirect,
                false,
                16790,
                arrayOf(Parcel::class.java),
                TagInfo::class.java
            )
            // Arguments evaluate left to right, so the three reads fill tag, subject and showStyle
            // in the written order.
            return if (proxy.isSupported) proxy.result as TagInfo else TagInfo(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }
    }

    override fun toString(): String {
        val proxy = PatchProxy.proxy(
            arrayOf<Any>(),
            this,
            changeQuickRedirect,
            false,
            16786,
            arrayOf(),
            String::class.java
        )
        return if (proxy.isSupported) proxy.result as String else "TagInfo(tag=$tag, subject=$subject, showStyle=$showStyle)"
    }

    override fun hashCode(): Int {
        val proxy = PatchProxy.proxy(
            arrayOf<Any>(),
            this,
            changeQuickRedirect,
            false,
            16787,
            arrayOf(),
            Int::class.java
        )
        // Null hashes count as 0 and each step multiplies by 31; hashes 1, 2 and 3 give
        // (1*31+2)*31+3 = 1026, and large values wrap on Int overflow.
        return if (proxy.isSupported) proxy.result as Int else ((tag?.hashCode()
            ?: 0) * 31 + (subject?.hashCode() ?: 0)) * 31 + (showStyle?.hashCode() ?: 0)
    }

    override fun equals(other: Any?): Boolean {
        val proxy = PatchProxy.proxy(
            arrayOf(other as Any?),
            this,
            changeQuickRedirect,
            false,
            16788,
            arrayOf(Any::class.java),
            Boolean::class.java
        )
        if (proxy.isSupported) {
            return proxy.result as Boolean
        }
        when {
            // Later branches compare with ==, so two null fields match and strings compare by
            // content.
            this === other -> {
                return true
            }
            other !is TagInfo -> {
                return false
            }
            tag != other.tag -> {
                return false
            }
            subject != other.subject -> {
                return false
            }
            showStyle != other.showStyle -> {
                return false
            }
        }
        return true
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TagInfo> = TagInfoCreator()

        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
