/*
 * Holds ten nullable values and carries them between Android components as a Parcelable. Equality,
 * hashing and the text form cover all ten in constructor order. writeToParcel and
 * CashierInitInfoCreator.readFromParcel must walk the same fields in the same order with the same
 * null flags, because a Parcel stores no field names. Every override except describeContents, and
 * readFromParcel too, first passes its arguments to PatchProxy with its own fixed id. When the
 * returned result reports isSupported, that result is returned instead of the body.
 */
package com.oplus.pay.trade.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.config.model.response.MerchantInfo

@Keep
data class CashierInitInfo(

    // 收银台Token
    val processToken: String?,

    // 收银台Token Expired Time
    val expireTime: Long?,

    //收银台声明加载插件apk
    val atlasSdkForceApk: String?,

    // 商户的信息
    val merchantInfo: MerchantInfo?,

    // 预支付中间态Token
    val prePayToken: String?,

    //预支付信息
    val prePayInfo: PrePayInfo?,

    // 可充值金额
    val cocoinRechargeQuotaList: List<String>?,

    // 用户名
    val userName: String?,

    //交易链路追踪的userId
    val tradeTraceUserId: String?,

    val cashierInitConfig: CashierInitConfig?
): Parcelable {
    /**
     * Compares fields in constructor order and returns false at the first mismatch. The same
     * instance short-circuits to true; null or any other type gives false. The list field is
     * compared by content and order.
     */
    override fun equals(other: Any?): Boolean {
        PatchProxy.proxy(arrayOf(other),this,changeQuickRedirect,false,16680,
            arrayOf(Any::class.java), Boolean::class.java).apply {
            if (isSupported) return result as Boolean
        }
        if (this === other) return true
        if (other !is CashierInitInfo) return false

        if (processToken != other.processToken) return false
        if (expireTime != other.expireTime) return false
        if (atlasSdkForceApk != other.atlasSdkForceApk) return false
        if (merchantInfo != other.merchantInfo) return false
        if (prePayToken != other.prePayToken) return false
        if (prePayInfo != other.prePayInfo) return false
        if (cocoinRechargeQuotaList != other.cocoinRechargeQuotaList) return false
        if (userName != other.userName) return false
        if (tradeTraceUserId != other.tradeTraceUserId) return false
        if (cashierInitConfig != other.cashierInitConfig) return false

        return true
    }

    /**
     * Folds each field's hash with the factor 31, using 0 for null, so it agrees with equals.
     * Example: if only cashierInitConfig is set and its hash is 5, every earlier step stays 0 and
     * the result is 5. If only processToken is set, with hash h, the result is h times 31 nine
     * times, wrapping on Int overflow.
     */
    override fun hashCode(): Int {
        PatchProxy.proxy(arrayOf(),this,changeQuickRedirect,false,16679,
            arrayOf(), Int::class.java).apply {
            if (isSupported) return result as Int
        }
        var result = processToken?.hashCode() ?: 0
        result = 31 * result + (expireTime?.hashCode() ?: 0)
        result = 31 * result + (atlasSdkForceApk?.hashCode() ?: 0)
        result = 31 * result + (merchantInfo?.hashCode() ?: 0)
        result = 31 * result + (prePayToken?.hashCode() ?: 0)
        result = 31 * result + (prePayInfo?.hashCode() ?: 0)
        result = 31 * result + (cocoinRechargeQuotaList?.hashCode() ?: 0)
        result = 31 * result + (userName?.hashCode() ?: 0)
        result = 31 * result + (tradeTraceUserId?.hashCode() ?: 0)
        result = 31 * result + (cashierInitConfig?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        PatchProxy.proxy(arrayOf(),this,changeQuickRedirect,false,16678,
            arrayOf(), String::class.java).apply {
            if (isSupported) return result as String
        }
        return "CashierInitInfo(" +
                "processToken=$processToken" +
                ", expireTime=$expireTime" +
                ", atlasSdkForceApk=$atlasSdkForceApk" +
                ", merchantInfo=$merchantInfo" +
                ", prePayToken=$prePayToken" +
                ", prePayInfo=$prePayInfo" +
                ", cocoinRechargeQuotaList=$cocoinRechargeQuotaList" +
                ", userName=$userName" +
                ", tradeTraceUserId=$tradeTraceUserId" +
                ", cashierInitConfig=$cashierInitConfig" +
                ")"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here is the wire format. Adding, removing or reordering a field means changing
     * readFromParcel in step.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        PatchProxy.proxy(arrayOf(dest,flags),this,changeQuickRedirect,false,16681,
            arrayOf(Parcel::class.java,Int::class.javaPrimitiveType), Void.TYPE).apply {
            if (isSupported) return
        }
        dest.apply {
            writeString(processToken)
            // A nullable Long has no null form in a Parcel, so an int flag goes first: 0 for null,
            // or 1 followed by the value.
            if (expireTime == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(expireTime)
            }
            writeString(atlasSdkForceApk)
            writeParcelable(merchantInfo, flags)
            writeString(prePayToken)
            // prePayInfo writes its own contents inline after a 1 flag, with no class name. The
            // reader must therefore use PrePayInfo.CREATOR, not readParcelable.
            if (prePayInfo == null) {
                writeInt(0)
            } else {
                writeInt(1)
                prePayInfo.writeToParcel(this, flags)
            }
            // A null list comes back as null from createStringArrayList; a non-null list comes
            // back as an ArrayList with the same strings.
            writeStringList(cocoinRechargeQuotaList)
            writeString(userName)
            writeString(tradeTraceUserId)
            if (cashierInitConfig == null) {
                writeInt(0)
            } else {
                writeInt(1)
                cashierInitConfig.writeToParcel(this, flags)
            }
        }
    }

    class CashierInitInfoCreator : Parcelable.Creator<CashierInitInfo> {
        override fun createFromParcel(parcel: Parcel) =
            PatchProxy.proxy(arrayOf(parcel),this,changeQuickRedirect,false,16684,
                arrayOf(Parcel::class.java), Any::class.java).run {
                if (isSupported) result as CashierInitInfo
                else readFromParcel(parcel)
            }

        /**
         * Each read mirrors one write. Strings use readString, and an int flag precedes
         * expireTime, prePayInfo and cashierInitConfig. merchantInfo uses readParcelable with this
         * class's loader. One mismatched read shifts every later one.
         */
        fun readFromParcel(parcel: Parcel): CashierInitInfo {
            PatchProxy.proxy(arrayOf(parcel),this,changeQuickRedirect,false,16682,
                arrayOf(Parcel::class.java), CashierInitInfo::class.java).apply {
                if (isSupported) return result as CashierInitInfo
            }
            return parcel.run {
                CashierInitInfo(
                    readString(),
                    if (readInt() == 0) null else readLong(),
                    readString(),
                    readParcelable(CashierInitInfo::class.java.classLoader),
                    readString(),
                    if (readInt() == 0) null else PrePayInfo.CREATOR.createFromParcel(this),
                    createStringArrayList(),
                    readString(),
                    readString(),
                    if (readInt() == 0) null else CashierInitConfig.CREATOR.createFromParcel(this)
                )
            }
        }

        override fun newArray(size: Int)=
            PatchProxy.proxy(arrayOf(size),this,changeQuickRedirect,false,16683,
                arrayOf(Int::class.javaPrimitiveType), Array<Any>::class.java).run {
                if (isSupported) result as Array<CashierInitInfo?>
                else createArray(size)
            }

        fun createArray(size: Int) = arrayOfNulls<CashierInitInfo>(size)

        /**
         * Inside the creator, changeQuickRedirect resolves to this field, not to the outer
         * companion's.
         */
        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
        @JvmField
        val CREATOR: Parcelable.Creator<CashierInitInfo> = CashierInitInfoCreator()
    }
}
