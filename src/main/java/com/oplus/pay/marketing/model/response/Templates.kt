/*
 * Carries one template made of a renewal product code, a pay type, a subject and a description,
 * all non-null strings, and makes it Parcelable. writeToParcel writes the four strings in
 * declaration order, and TemplatesCreator.readFromParcel reads them back in that same order, so
 * the two must always change together. CREATOR is the static entry point Android uses to rebuild
 * instances and arrays. Every overridden method except describeContents first defers to PatchProxy
 * and runs its own body only when the redirect does not support the call.
 */
package com.oplus.pay.marketing.model.response

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

@Keep
data class Templates(
    val renewProductCode: String,

    val payType: String,

    val subject: String,

    val desc: String
) : Parcelable
{
    override fun hashCode(): Int{
        val patchProxy = PatchProxy.proxy(emptyArray(), this, changeQuickRedirect, false, 5940, emptyArray(), Int::class.javaPrimitiveType)
        if (patchProxy.isSupported) {
            return patchProxy.result as Int
        }
        // The properties are non-null, so no null guard is needed; each string's hash is folded in
        // with 31 in declaration order.
        var result = renewProductCode.hashCode()
        result = 31 * result + payType.hashCode()
        result = 31 * result + subject.hashCode()
        result = 31 * result + desc.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        val patchProxy = PatchProxy.proxy(arrayOf(other), this, changeQuickRedirect, false, 5941, arrayOf(Any::class.java), Boolean::class.javaPrimitiveType)
        if (patchProxy.isSupported) {
            return patchProxy.result as Boolean
        }
        if (this === other) return true
        if (other !is Templates) return false

        if (renewProductCode != other.renewProductCode) return false
        if (payType != other.payType) return false
        if (subject != other.subject) return false
        return desc == other.desc
    }

    override fun toString(): String {
        val patchProxy = PatchProxy.proxy(emptyArray(), this, changeQuickRedirect, false, 5939, emptyArray(), String::class.java)
        if (patchProxy.isSupported) {
            return patchProxy.result as String
        }
        return "Templates(renewProductCode=$renewProductCode, payType=$payType, subject=$subject, desc=$desc)"
    }

    // Returns 0 because only strings are written and no file descriptors are flagged.
    override fun describeContents(): Int {
        return 0
    }

    // The write order here must match the read order in readFromParcel: a new field has to go in
    // at the same position in both. When the proxy handles the call, nothing is written.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val patchProxy = PatchProxy.proxy(arrayOf(parcel, flags), this, changeQuickRedirect, false, 5942, arrayOf(Parcel::class.java, Int::class.javaPrimitiveType), Void.TYPE)
        if (patchProxy.isSupported) {
            return
        }
        parcel.writeString(this.renewProductCode)
        parcel.writeString(this.payType)
        parcel.writeString(this.subject)
        parcel.writeString(this.desc)
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        @JvmField
        val CREATOR: Parcelable.Creator<Templates> = TemplatesCreator()
    }

    // This class has its own companion changeQuickRedirect, so its proxied methods consult that
    // field rather than the outer one.
    class TemplatesCreator : Parcelable.Creator<Templates> {
        override fun createFromParcel(parcel: Parcel?): Templates {
            val patchProxy = PatchProxy.proxy(arrayOf(parcel), this, changeQuickRedirect, false, 5945, arrayOf(Parcel::class.java), Any::class.java)
            if (patchProxy.isSupported) {
                return patchProxy.result as Templates
            }
            // A null parcel fails here with a NullPointerException before any field is read.
            return readFromParcel(parcel!!)
        }

        override fun newArray(size: Int): Array<Templates?> {
            val patchProxy = PatchProxy.proxy(arrayOf(size), this, changeQuickRedirect, false, 5944, arrayOf(Int::class.javaPrimitiveType), Array<Any>::class.java)
            if (patchProxy.isSupported) {
                return patchProxy.result as Array<Templates?>
            }
            return createArray(size)
        }

        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }

        fun readFromParcel(parcel: Parcel): Templates {
            val patchProxy = PatchProxy.proxy(arrayOf(parcel), this, changeQuickRedirect, false, 5943, arrayOf(
            Parcel::class.java), Templates::class.java)
            if (patchProxy.isSupported) {
                return patchProxy.result as Templates
            }
            // The four reads fill renewProductCode, payType, subject and desc in turn. Each !!
            // throws if readString returns null, because every constructor parameter is non-null.
            return Templates(parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!)
        }

        /**
         * Returns size empty slots; for example, size 3 gives an array of three nulls.
         */
        fun createArray(size: Int): Array<Templates?> {
            return arrayOfNulls(size)
        }

    }
}
