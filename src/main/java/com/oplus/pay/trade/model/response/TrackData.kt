/*
 * Holds two nullable strings, topExpTrackId and freePwdTopExpTrackId, and carries them through an
 * Android Parcel. Each method with a body asks PatchProxy.proxy first, passing changeQuickRedirect
 * and a fixed per-method number; if the proxy reports isSupported its result is returned, else the
 * plain body runs. Writing and reading use the same two-field order, so a round trip yields an
 * equal object.
 */
package com.oplus.pay.trade.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

@Keep
data class TrackData(
    val topExpTrackId: String?,
    val freePwdTopExpTrackId: String?
) : Parcelable {
    /**
     * Returns 0 since neither field is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A supported proxy skips the body, leaving the parcel untouched.
        if (PatchProxy.proxy(
                arrayOf<Any?>(out, java.lang.Integer.valueOf(flags)),
                this,
                changeQuickRedirect,
                false,
                16798,
                arrayOf(Parcel::class.java, Integer.TYPE),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // topExpTrackId goes first and freePwdTopExpTrackId second; createFromParcel must read in
        // exactly this order or the values swap.
        out.writeString(topExpTrackId)
        out.writeString(freePwdTopExpTrackId)
    }

    /**
     * Uses the changeQuickRedirect in its own companion, not the one on TrackData.
     */
    class TrackDataCreator : Parcelable.Creator<TrackData> {
        override fun newArray(size: Int): Array<TrackData?> {
            val proxy = PatchProxy.proxy(
                arrayOf<Any?>(Integer.valueOf(size)),
                this,
                changeQuickRedirect,
                false,
                16800,
                arrayOf(Integer.TYPE),
                Array<Any>::class.java
            )
            // On the unpatched path a negative size throws NegativeArraySizeException.
            return if (proxy.isSupported) proxy.result as Array<TrackData?> else arrayOfNulls(size)
        }

        override fun createFromParcel(parcel: Parcel): TrackData {
            val proxy = PatchProxy.proxy(
                arrayOf<Any?>(parcel),
                this,
                changeQuickRedirect,
                false,
                16799,
                arrayOf(Parcel::class.java),
                TrackData::class.java
            )
            // Reads run left to right, matching the write order in writeToParcel.
            return if (proxy.isSupported) proxy.result as TrackData else TrackData(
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
            16795,
            arrayOf(),
            String::class.java
        )
        return if (proxy.isSupported) proxy.result as String else "TrackData(topExpTrackId=$topExpTrackId, freePwdTopExpTrackId=$freePwdTopExpTrackId)"
    }

    override fun hashCode(): Int {
        val proxy = PatchProxy.proxy(
            arrayOf<Any>(),
            this,
            changeQuickRedirect,
            false,
            16796,
            arrayOf(),
            Int::class.java
        )
        // A null field contributes 0; field hashes 5 and 7 give 5*31+7 = 162, and overflow wraps
        // silently.
        return if (proxy.isSupported) proxy.result as Int else (topExpTrackId?.hashCode()
            ?: 0) * 31 + (freePwdTopExpTrackId?.hashCode() ?: 0)
    }

    /**
     * Checks identity, then type, then each field with ==, returning false at the first mismatch.
     */
    override fun equals(other: Any?): Boolean {
        val proxy = PatchProxy.proxy(
            arrayOf(other as Any?),
            this,
            changeQuickRedirect,
            false,
            16797,
            arrayOf(Any::class.java),
            Boolean::class.java
        )
        if (proxy.isSupported) {
            return proxy.result as Boolean
        }
        when {
            this === other -> {
                return true
            }
            other !is TrackData -> {
                return false
            }
            topExpTrackId != other.topExpTrackId -> {
                return false
            }
            freePwdTopExpTrackId != other.freePwdTopExpTrackId -> {
                return false
            }
        }
        return true
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TrackData> = TrackDataCreator()

        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
