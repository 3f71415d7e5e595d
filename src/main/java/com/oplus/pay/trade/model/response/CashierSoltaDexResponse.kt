/*
 * Bundles four nullable values (cashier init data, a payment type aggregate, assets and a
 * calculation response) into one Parcelable. writeToParcel and
 * CashierSoltaDexResponseCreator.readFromParcel must agree on order and encoding. cashierInit is
 * written inline behind a null flag, while the other three go through writeParcelable and
 * readParcelable. As in CashierInitInfo, each override except describeContents, and readFromParcel
 * too, asks PatchProxy first and returns its result when isSupported is set.
 */
package com.oplus.pay.trade.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.channel.model.response.V2PayTypesAggregate
import com.oplus.pay.order.model.response.CalculateResponseV2
import com.oplus.pay.subscription.model.response.V2Assets

@Keep
data class CashierSoltaDexResponse(

    // 收银台初始化的信息，包含收银台token,商户信息等
    val cashierInit: CashierInitInfo?,

    //支付方式列表聚合信息
    val payTypeList: V2PayTypesAggregate?,

    //订阅资产信息
    val virtualAssets: V2Assets?,

    // 试算返回的计价信息
    val calculateAmount: CalculateResponseV2?
): Parcelable {
    override fun equals(other: Any?): Boolean {
        PatchProxy.proxy(arrayOf(other),this,changeQuickRedirect,false,16689,
            arrayOf(Any::class.java), Boolean::class.java).apply {
            if (isSupported) return result as Boolean
        }
        if (this === other) return true
        if (other !is CashierSoltaDexResponse) return false

        if (cashierInit != other.cashierInit) return false
        if (payTypeList != other.payTypeList) return false
        if (virtualAssets != other.virtualAssets) return false
        if (calculateAmount != other.calculateAmount) return false

        return true
    }

    /**
     * Uses the same 31-multiplier fold, with 0 for null. With only calculateAmount set and a hash
     * of 7, the result is 7. With only cashierInit set and a hash of 2, the result is 2 × 31 × 31
     * × 31 = 59582.
     */
    override fun hashCode(): Int {
        PatchProxy.proxy(arrayOf(),this,changeQuickRedirect,false,16688,
            arrayOf(), Int::class.java).apply {
            if (isSupported) return result as Int
        }
        var result = cashierInit?.hashCode() ?: 0
        result = 31 * result + (payTypeList?.hashCode() ?: 0)
        result = 31 * result + (virtualAssets?.hashCode() ?: 0)
        result = 31 * result + (calculateAmount?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        PatchProxy.proxy(arrayOf(),this,changeQuickRedirect,false,16687,
            arrayOf(), String::class.java).apply {
            if (isSupported) return result as String
        }
        return "CashierSoltaDexResponse(" +
                "cashierInit=$cashierInit" +
                ", payTypeList=$payTypeList" +
                ", virtualAssets=$virtualAssets" +
                ", calculateAmount=$calculateAmount" +
                ")"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        PatchProxy.proxy(arrayOf(dest,flags),this,changeQuickRedirect,false,16690,
            arrayOf(Parcel::class.java,Int::class.javaPrimitiveType), Void.TYPE).apply {
            if (isSupported) return
        }
        dest.apply {
            // cashierInit writes its contents inline after a 1 flag, so the reader must go through
            // CashierInitInfo.CREATOR.
            if (cashierInit == null) {
                writeInt(0)
            } else {
                writeInt(1)
                cashierInit.writeToParcel(this, flags)
            }
            // writeParcelable stores each object's class along with its contents, or a null.
            // readParcelable later resolves that class through this class's loader.
            writeParcelable(payTypeList, flags)
            writeParcelable(virtualAssets, flags)
            writeParcelable(calculateAmount, flags)
        }
    }

    class CashierSoltaDexResponseCreator : Parcelable.Creator<CashierSoltaDexResponse> {
        override fun createFromParcel(parcel: Parcel) =
            PatchProxy.proxy(arrayOf(parcel),this,changeQuickRedirect,false,16693,
                arrayOf(Parcel::class.java), Any::class.java).run {
                if (isSupported) result as CashierSoltaDexResponse
                else readFromParcel(parcel)
            }

        fun readFromParcel(parcel: Parcel): CashierSoltaDexResponse {
            PatchProxy.proxy(arrayOf(parcel),this,changeQuickRedirect,false,16691,
                arrayOf(Parcel::class.java), CashierSoltaDexResponse::class.java).apply {
                if (isSupported) return result as CashierSoltaDexResponse
            }
            // Reads run in write order. Changing the encoding or order of any field in
            // writeToParcel without matching it here misreads every field after it.
            return parcel.run {
                CashierSoltaDexResponse(
                    if (readInt() == 0) null else CashierInitInfo.CREATOR.createFromParcel(this),
                    readParcelable(CashierSoltaDexResponse::class.java.classLoader),
                    readParcelable(CashierSoltaDexResponse::class.java.classLoader),
                    readParcelable(CashierSoltaDexResponse::class.java.classLoader)
                )
            }
        }

        override fun newArray(size: Int)=
            PatchProxy.proxy(arrayOf(size),this,changeQuickRedirect,false,16692,
                arrayOf(Int::class.javaPrimitiveType), Array<Any>::class.java).run {
                if (isSupported) result as Array<CashierSoltaDexResponse?>
                else createArray(size)
            }

        fun createArray(size: Int) = arrayOfNulls<CashierSoltaDexResponse>(size)

        /**
         * Inside the creator, changeQuickRedirect refers to this field, not to the outer one.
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
        val CREATOR: Parcelable.Creator<CashierSoltaDexResponse> = CashierSoltaDexResponseCreator()
    }
}
