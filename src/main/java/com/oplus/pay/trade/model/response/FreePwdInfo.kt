/*
 * Holds the answer to a password-free payment query (signing state, binding, amount limits and
 * card display data) and moves it between Android components as a Parcelable. Every method first
 * hands its arguments to Robust's PatchProxy together with the shared changeQuickRedirect, and
 * returns the proxy's result when it reports isSupported; only otherwise does the plain body run.
 * writeToParcel and createFromParcel must keep the same field order and the same null flags, or
 * values read back shift into the wrong fields.
 */
package com.oplus.pay.trade.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

/**
 * 查询免密支付信息响应类
 *
 * @property isSigned 是否开通免密
 * @property bindId 绑定ID
 * @property bindTime 绑定时间
 * @property userLoginId 用户登录号
 * @property limitAmount 签约金额
 * @property limitToday 每日限额
 * @property limitMonth 每月限额
 * @property bankCardFrontName 银行卡名称
 * @property bankCardIcon 银行卡图标
 */
@Keep
data class FreePwdInfo(
    val isSigned: String?,
    val bindId: String?,
    val bindTime: String?,
    val userLoginId: String?,
    val limitAmount: Long?,
    val limitToday: Long?,
    val limitMonth: Long?,
    val bankCardFrontName: String?,
    val bankCardIcon: String?,
) : Parcelable {
    companion object {
        /**
         * Static and mutable so that one redirect is seen by every proxy check in this class and
         * in CREATOR.
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        /**
         * Android looks up CREATOR by name on Parcelable classes; JvmField exposes it as a real
         * static field rather than a companion getter.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<FreePwdInfo> = object : Parcelable.Creator<FreePwdInfo> {
            @Suppress("UNCHECKED_CAST")
            override fun newArray(size: Int): Array<FreePwdInfo?> {
                val proxy: PatchProxyResult = PatchProxy.proxy(
                    arrayOf<Any>(size), this, changeQuickRedirect, false, 16728,
                    arrayOf(Int::class.javaPrimitiveType), Array<Any>::class.java
                )
                if (proxy.isSupported) {
                    return proxy.result as Array<FreePwdInfo?>
                }
                // Fallback when no patch handles the call: an array of size nulls, so a size of 3
                // gives [null, null, null].
                return kotlin.arrayOfNulls(size)
            }

            override fun createFromParcel(source: Parcel): FreePwdInfo {
                val creatorProxy: PatchProxyResult = PatchProxy.proxy(
                    arrayOf(source), this, changeQuickRedirect, false, 16729,
                    arrayOf(Parcel::class.java), Any::class.java
                )
                // Two redirect checks run here in order, and the first one that reports
                // isSupported decides the result.
                if (creatorProxy.isSupported) {
                    return creatorProxy.result as FreePwdInfo
                }
                val proxy: PatchProxyResult = PatchProxy.proxy(
                    arrayOf(
                        source
                    ), this, changeQuickRedirect, false, 16727,
                    arrayOf(Parcel::class.java), FreePwdInfo::class.java
                )
                if (proxy.isSupported) {
                    return proxy.result as FreePwdInfo
                }
                // Reads in the exact order writeToParcel writes: four strings, then three flag and
                // long pairs, then two strings. A flag of 0 means null with no long after it, so
                // the stream 1, 500, 0, 1, 2000 restores limitAmount=500, limitToday=null and
                // limitMonth=2000.
                return source.run {
                    FreePwdInfo(
                        readString(), readString(), readString(), readString(),
                        if (readInt() == 0) null else readLong(), if (readInt() == 0) null else readLong(), if (
                            readInt() == 0
                        ) null
                        else readLong(), readString(), readString()
                    )
                }
            }
        }
    }

    /**
     * 0 means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        val proxy: PatchProxyResult =
            PatchProxy.proxy(arrayOf(other), this, changeQuickRedirect, false, 16725, arrayOf(Any::class.java), Boolean::class.java)
        if (proxy.isSupported) {
            return proxy.result as Boolean
        }
        // Compares field by field with == on nullables, so two null fields count as equal.
        if (this === other) return true
        if (other !is FreePwdInfo) return false
        if (isSigned != other.isSigned) return false
        if (bindId != other.bindId) return false
        if (bindTime != other.bindTime) return false
        if (userLoginId != other.userLoginId) return false
        if (limitAmount != other.limitAmount) return false
        if (limitToday != other.limitToday) return false
        if (limitMonth != other.limitMonth) return false
        if (bankCardFrontName != other.bankCardFrontName) return false
        if (bankCardIcon != other.bankCardIcon) return false
        return true
    }

    override fun hashCode(): Int {
        val proxy: PatchProxyResult =
            PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 16724, arrayOf<Class<*>>(), Int::class.javaPrimitiveType)
        if (proxy.isSupported) {
            return proxy.result as Int
        }
        // Standard 31-multiplier combination in which a null field adds 0; an instance whose only
        // non-null field is bankCardIcon = "a" hashes to 97, because every earlier step leaves 0.
        var result = isSigned?.hashCode() ?: 0
        result = 31 * result + (bindId?.hashCode() ?: 0)
        result = 31 * result + (bindTime?.hashCode() ?: 0)
        result = 31 * result + (userLoginId?.hashCode() ?: 0)
        result = 31 * result + (limitAmount?.hashCode() ?: 0)
        result = 31 * result + (limitToday?.hashCode() ?: 0)
        result = 31 * result + (limitMonth?.hashCode() ?: 0)
        result = 31 * result + (bankCardFrontName?.hashCode() ?: 0)
        result = 31 * result + (bankCardIcon?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        val proxy: PatchProxyResult =
            PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 16723, arrayOf<Class<*>>(), String::class.java)
        if (proxy.isSupported) {
            return proxy.result as String
        }
        return "FreePwdInfo(isSigned=$isSigned, bindId=$bindId, bindTime=$bindTime, userLoginId=$userLoginId, " + "limitAmount=$limitAmount, limitToday=$limitToday, limitMonth=$limitMonth, bankCardFrontName=$bankCardFrontName, " + "bankCardIcon=$bankCardIcon)"
    }

    /**
     * Inside run, this is the Parcel, so the proxy is given this@FreePwdInfo as the receiver.
     */
    override fun writeToParcel(dest: Parcel, flag: Int): Unit = dest.run {
        val proxy: PatchProxyResult = PatchProxy.proxy(
            arrayOf(
                dest, flag
            ), this@FreePwdInfo, changeQuickRedirect, false, 16726, arrayOf(
                Parcel::class.java, Int::class.javaPrimitiveType
            ), Void.TYPE
        )
        if (proxy.isSupported) {
            return
        }
        writeString(isSigned)
        writeString(bindId)
        writeString(bindTime)
        writeString(userLoginId)
        // Each nullable Long is preceded by a presence int, 0 for null or 1 followed by the value,
        // which lets createFromParcel tell a missing limit from a limit of zero.
        if (limitAmount == null) writeInt(0) else {
            writeInt(1)
            writeLong(limitAmount)
        }
        if (limitToday == null) writeInt(0) else {
            writeInt(1)
            writeLong(limitToday)
        }
        if (limitMonth == null) writeInt(0) else {
            writeInt(1)
            writeLong(limitMonth)
        }
        writeString(bankCardFrontName)
        writeString(bankCardIcon)
    }
}
