/*
 * Carries merchant cashier display settings, two country lists and several flag strings, and makes
 * them passable between Android components as a Parcelable. writeToParcel flattens the ten fields
 * in declaration order, and MerchantInfoCreator.readFromParcel reads them back in that same order,
 * so the two must change together. toString, hashCode, equals, writeToParcel and every Creator
 * method first offer the call to a changeQuickRedirect hook through PatchProxy.proxy, and they use
 * its result only when isSupported is true. MerchantInfo and its Creator each hold a separate
 * static hook.
 */
package com.oplus.pay.config.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

@Keep
data class MerchantInfo constructor(
    val screenInfo: String,
    val acrossScreen: String,
    val cashierStyleId: String?,
    val isFold: String?,
    val foldNum: String?,
    val cocoinEnableCountryList: List<String>,
    val voucherEnableCountryList: List<String>,
    val needLogin: String?,
    val enableScreenAdjust: String?,
    val needExchange: String?
) :Parcelable{

    /**
     * Nullable fields print as "null" through string concatenation, and lists print through their
     * own toString; both branches produce identical text.
     */
    override fun toString(): String {
        //<editor-fold defaultstate="collapsed" desc="静默修复">
        val redirect = changeQuickRedirect
        return if (redirect != null) {
            val proxy = PatchProxy.proxy(
                arrayOf<Any>(),
                this,
                redirect,
                false,
                5123,
                arrayOf<Class<*>>(),
                String::class.java
            )
            if (proxy.isSupported) {
                return proxy.result as String
            }
            "MerchantInfo(screenInfo=" + screenInfo + ", acrossScreen=" + acrossScreen + ", cashierStyleId=" + cashierStyleId + ", isFold=" + isFold + ", foldNum=" + foldNum + ", cocoinEnableCountryList=" + cocoinEnableCountryList + ", voucherEnableCountryList=" + voucherEnableCountryList + ", needLogin=" + needLogin + ", enableScreenAdjust=" + enableScreenAdjust + ", needExchange=" + needExchange + ")"
        } else {
            var str = "MerchantInfo(screenInfo=" + screenInfo + ", acrossScreen=" + acrossScreen + ", cashierStyleId=" + cashierStyleId + ", isFold=" + isFold + ", foldNum=" + foldNum + ", cocoinEnableCountryList=" + cocoinEnableCountryList + ", voucherEnableCountryList=" + voucherEnableCountryList + ", needLogin=" + needLogin + ", enableScreenAdjust=" + enableScreenAdjust + ", needExchange=" + needExchange + ")"
            str

        }
        //</editor-fold>
    }

    /**
     * Uses the usual 31-multiplier chain in declaration order and counts a null field as 0. For
     * example, if every field hash were 0 the result would be 0, and raising only needExchange's
     * hash by 1 raises the result by exactly 1, because it is added last with no multiplier. Int
     * arithmetic wraps on overflow, so large results silently go negative.
     */
    override fun hashCode(): Int {
        //<editor-fold defaultstate="collapsed" desc="静默修复">
        val redirect = changeQuickRedirect
        return if (redirect != null) {
            val proxy = PatchProxy.proxy(
                arrayOf<Any>(),
                this,
                redirect,
                false,
                5124,
                arrayOf<Class<*>>(),
                Int::class.javaPrimitiveType
            )
            if (proxy.isSupported) {
                return proxy.result as Int
            }
            (((((((((screenInfo.hashCode() * 31 + acrossScreen.hashCode()) * 31 + (cashierStyleId?.hashCode() ?: 0)) * 31) + (isFold?.hashCode() ?: 0)) * 31) + (foldNum?.hashCode() ?: 0)) * 31 + cocoinEnableCountryList.hashCode()) * 31 + voucherEnableCountryList.hashCode()) * 31).let { result ->
                ((result + (needLogin?.hashCode() ?: 0)) * 31).let { result ->
                    ((result + (enableScreenAdjust?.hashCode() ?: 0)) * 31).let { result ->
                        result + (needExchange?.hashCode() ?: 0)
                    }
                }
            }
        } else {
            (((((((((screenInfo.hashCode() * 31 + acrossScreen.hashCode()) * 31 + (cashierStyleId?.hashCode() ?: 0)) * 31) + (isFold?.hashCode() ?: 0)) * 31) + (foldNum?.hashCode() ?: 0)) * 31 + cocoinEnableCountryList.hashCode()) * 31 + voucherEnableCountryList.hashCode()) * 31).let { result ->
                ((result + (needLogin?.hashCode() ?: 0)) * 31).let { result ->
                    ((result + (enableScreenAdjust?.hashCode() ?: 0)) * 31).let { result ->
                        result + (needExchange?.hashCode() ?: 0)
                    }
                }
            }

        }
        //</editor-fold>
    }

    override fun equals(other: Any?): Boolean {
        //<editor-fold defaultstate="collapsed" desc="静默修复">
        val redirect = changeQuickRedirect
        if (redirect != null) {
            val proxy = PatchProxy.proxy(
                arrayOf(other),
                this,
                redirect,
                false,
                5125,
                arrayOf(Any::class.java),
                Boolean::class.javaPrimitiveType
            )
            if (proxy.isSupported) {
                return proxy.result as Boolean
            }
        }
        if (this === other) {
            return true
        }

        // The `!is` test also rejects null, so equals(null) returns false before any field is
        // read.
        if (other !is MerchantInfo) {
            return false
        }

        // Fields are compared in declaration order, and the first mismatch returns false. Two null
        // strings are equal, and the lists compare element by element in order.
        if (screenInfo != other.screenInfo) return false
        if (acrossScreen != other.acrossScreen) return false
        if (cashierStyleId != other.cashierStyleId) return false
        if (isFold != other.isFold) return false
        if (foldNum != other.foldNum) return false
        if (cocoinEnableCountryList != other.cocoinEnableCountryList) return false
        if (voucherEnableCountryList != other.voucherEnableCountryList) return false
        if (needLogin != other.needLogin) return false
        if (enableScreenAdjust != other.enableScreenAdjust) return false
        if (needExchange != other.needExchange) return false

        return true
        //</editor-fold>
    }

    /**
     * No field holds a file descriptor, so no special-content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        //<editor-fold defaultstate="collapsed" desc="静默修复">
        val redirect = changeQuickRedirect
        // flags is boxed with Integer.valueOf because the proxy takes an Object array, while
        // Integer.TYPE declares the primitive parameter type. If the hook reports isSupported,
        // this method returns without writing anything.
        if (redirect != null) {
            val proxy =
                PatchProxy.proxy(
                    arrayOf(parcel, java.lang.Integer.valueOf(flags)),
                    this,
                    redirect,
                    false,
                    5126,
                    arrayOf(
                        Parcel::class.java,
                        Integer.TYPE
                    ),
                    Void.TYPE
                )
            if (proxy.isSupported) {
                return
            }
        }
        // This order is the wire format. readFromParcel reads screenInfo, acrossScreen, the three
        // nullable strings, both lists and then the last three strings in exactly this sequence,
        // so inserting or reordering a write without mirroring it shifts every later read.
        with(parcel) {
            writeString(this@MerchantInfo.screenInfo)
            writeString(this@MerchantInfo.acrossScreen)
            // writeString accepts null, so the nullable strings round-trip as null.
            writeString(this@MerchantInfo.cashierStyleId)
            writeString(this@MerchantInfo.isFold)
            writeString(this@MerchantInfo.foldNum)
            // Lists go out with writeStringList and come back through createStringArrayList as a
            // new ArrayList on the reading side.
            writeStringList(this@MerchantInfo.cocoinEnableCountryList)
            writeStringList(this@MerchantInfo.voucherEnableCountryList)
            writeString(this@MerchantInfo.needLogin)
            writeString(this@MerchantInfo.enableScreenAdjust)
            writeString(this@MerchantInfo.needExchange)
        }
        //</editor-fold>
    }

    /**
     * Rebuilds MerchantInfo from a Parcel and is exposed as MerchantInfo.CREATOR. Inside this
     * nested class, changeQuickRedirect resolves to its own companion's field and not to
     * MerchantInfo's, so its hook is set separately.
     */
    class MerchantInfoCreator : android.os.Parcelable.Creator<MerchantInfo> {
        //<editor-fold defaultstate="collapsed" desc="静默修复">
        override fun createFromParcel(parcel: Parcel): MerchantInfo {
            val redirect = changeQuickRedirect
            return if (redirect != null) {
                val proxy = PatchProxy.proxy(
                    arrayOf(parcel),
                    this,
                    redirect,
                    false,
                    5129,
                    arrayOf(Parcel::class.java),
                    Any::class.java
                )
                if (proxy.isSupported) {
                    return proxy.result as MerchantInfo
                }
                // When the hook is set but unsupported, this falls through to readFromParcel,
                // which checks the same hook again, so a single unparcel passes two interception
                // points.
                readFromParcel(parcel)
            } else {
                readFromParcel(parcel)
            }
        }

        /**
         * arrayOfNulls(size) returns size null slots; a size of 0 gives an empty array, and a
         * negative size throws NegativeArraySizeException.
         */
        override fun newArray(size: Int): Array<MerchantInfo?> {
            val redirect = changeQuickRedirect
            return if (redirect != null) {
                val proxy = PatchProxy.proxy(
                    arrayOf(size),
                    this,
                    redirect,
                    false,
                    5128,
                    arrayOf(Integer.TYPE),
                    Array<Any>::class.java
                )
                if (proxy.isSupported) {
                    return proxy.result as Array<MerchantInfo?>
                }
                createArray(size)
            } else {
                createArray(size)
            }
        }
        /**
         * The parcel must be positioned at the start of data written by writeToParcel, because
         * fields are read strictly in the written order.
         */
        fun readFromParcel(parcel: Parcel): MerchantInfo {
            val redirect = changeQuickRedirect
            if (redirect != null) {
                val proxy = PatchProxy.proxy(
                    arrayOf(parcel),
                    this,
                    redirect,
                    false,
                    5127,
                    arrayOf(Parcel::class.java),
                    MerchantInfo::class.java
                )
                if (proxy.isSupported) {
                    return proxy.result as MerchantInfo
                }
            }
            return with(parcel) {
                // `!!` throws NullPointerException if the parcel holds null where a non-null field
                // is expected, for example data that writeToParcel did not produce.
                val screenInfo = readString()!!;
                val acrossScreen = readString()!!
                val cashierStyleId = readString()
                val isFold = readString()
                val foldNum = readString()
                // createStringArrayList returns null only for a list written as null; since the
                // source lists are non-null, a properly written parcel gives non-null lists here.
                val cocoinEnableCountryList = createStringArrayList()!!
                val voucherEnableCountryList = createStringArrayList()!!
                val needLogin = readString()
                val enableScreenAdjust = readString()
                val needExchange = readString()
                MerchantInfo(
                    screenInfo,
                    acrossScreen,
                    cashierStyleId,
                    isFold,
                    foldNum,
                    cocoinEnableCountryList,
                    voucherEnableCountryList,
                    needLogin,
                    enableScreenAdjust,
                    needExchange
                )
            }
        }

        fun createArray(size: Int): Array<MerchantInfo?> {
            return arrayOfNulls(size)
        }
        //</editor-fold>

        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }
    }
    companion object{

        @JvmField
        val CREATOR: Parcelable.Creator<MerchantInfo> = MerchantInfoCreator()
        /**
         * MerchantInfo's own hook, null unless set; it is read by toString, hashCode, equals and
         * writeToParcel, but not by the Creator.
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
