/*
 * Carries the payment details of a combined purchase and moves them between Android components
 * through a hand-written Parcelable implementation. writeToParcel emits every constructor field in
 * declaration order, and createFromParcel reads them back positionally in that same order, so the
 * two methods must change together. Nullable lists and the nullable Boolean are preceded by a 0/1
 * presence int so that null survives the round trip. Templates and RtaVoucherInfo items are
 * written through their own writeToParcel and read with their CREATORs, while Voucher items travel
 * as Serializable.
 */
package com.oplus.pay.marketing.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.oplus.pay.subscription.model.response.Voucher

/**
 * 组合购买时的支付信息（订单、费用等）
 *
 * @property combineDiscountAmount 组合购买活动，相对于主商品的优惠价格
 * @property iconUrl 组合购买活动icon
 * @property title 组合购买活动标题
 * @property titleText 组合购买活动标题
 * @property tag  组合购买活动标签
 * @property titleDesc 组合购买活动描述
 * @property titleDescText 组合购买活动描述
 * @property transType 商品类型
 * @property amount 商品金额
 * @property productCode 商品code
 * @property productName 商品名称
 * @property contractTitle 产品协议标题
 * @property contractUrl 产品协议地址
 * @property renewContractUrl 自动续费协议地址
 * @property signNotifyUrl 签约异步通知地址
 * @property buyPlaceId 购买位id
 * @property voucherAttachInfo 切换权益附加跳转参数
 * @property renewTemplates 自动续费模板
 * @property voucherInfos 优惠券信息
 * @property displayTemplate 模板展示样式
 * @property showTitleIcon 是否展示标题图标样式
 * @property titleIconUrl 标题图标url
 */
@Keep
data class CombineOrderInfo(
    val combineDiscountAmount: Int,
    val iconUrl: String? = "",
    val title: String,
    val titleText: String? = "",
    val tag: String,
    val titleDesc: String,
    val titleDescText: String? = "",
    val transType: String,
    val amount: Int,
    val productCode: String? = null,
    val productName: String? = null,
    var contractTitle: String? = null,
    val contractUrl: String? = null,
    val renewContractUrl: String? = null,
    val signNotifyUrl: String?,
    val buyPlaceId: String? = "",
    val voucherAttachInfo: VoucherAttachInfo?,
    val renewTemplates: List<Templates>?,
    val voucherInfos: List<Voucher>?,
    val displayTemplate: String? = "",
    val showTitleIcon: Boolean? = false,
    val titleIconUrl: String? = "",
    val rtaVoucherInfos: List<RtaVoucherInfo>? = null,
    val goodsNameTag: String? = null,
    val rightDescriptionUrl: String? = null,
) : Parcelable {
    companion object {
        /**
         * Android locates the Parcelable creator through a static CREATOR field, so JvmField
         * exposes it as a plain static field rather than a companion getter.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<CombineOrderInfo> {
            // The suppression covers the cast of the ArrayList<Any?> of deserialized vouchers to
            // List<Voucher>.
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): CombineOrderInfo {
                // Arguments are positional and follow the constructor order. title, tag, titleDesc
                // and transType are read with !!, so a parcel holding null at any of those
                // positions throws a NullPointerException here.
                return CombineOrderInfo(
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readParcelable(CombineOrderInfo::class.java.classLoader),
                    if (parcel.readInt() == 0) {
                        // A leading 0 means renewTemplates was null when written. An empty list is
                        // written as 1 followed by size 0, so it comes back empty rather than
                        // null.
                        null
                    } else {
                        // The size both presizes the list and sets how many items are read. For
                        // example, a written 1 then 3 reads three Templates.
                        val size = parcel.readInt()
                        ArrayList<Templates>(size).apply {
                            repeat(size) {
                                // Items carry no class-name header, so they are rebuilt directly
                                // with Templates.CREATOR, matching the bare it.writeToParcel calls
                                // on the writing side.
                                add(Templates.CREATOR.createFromParcel(parcel))
                            }
                        }
                    },
                    if (parcel.readInt() == 0) {
                        null
                    } else {
                        val size = parcel.readInt()
                        // elements are taken as read, without a per-element type check
                        ArrayList<Any?>(size).apply {
                            repeat(size) {
                                // Each element is restored by readSerializable, the counterpart of
                                // writeSerializable in writeToParcel.
                                add(parcel.readSerializable())
                            }
                        } as List<Voucher>
                    },
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    parcel.readString(),
                    if (parcel.readInt() == 0) {
                        null
                    } else {
                        val size = parcel.readInt()
                        // Uses the same flag, size and items layout as renewTemplates.
                        ArrayList<RtaVoucherInfo>(size).apply {
                            repeat(size) {
                                add(RtaVoucherInfo.CREATOR.createFromParcel(parcel))
                            }
                        }
                    },
                    parcel.readString(),
                    parcel.readString()
                )
            }

            // Returns an array of the requested length filled with nulls.
            override fun newArray(size: Int): Array<CombineOrderInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        // 0 signals that the parcel holds no file descriptors.
        return 0
    }

    /**
     * Write order is the read order in createFromParcel. Inserting, removing or reordering a write
     * shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(combineDiscountAmount)
        parcel.writeString(iconUrl)
        parcel.writeString(title)
        parcel.writeString(titleText)
        parcel.writeString(tag)
        parcel.writeString(titleDesc)
        parcel.writeString(titleDescText)
        parcel.writeString(transType)
        parcel.writeInt(amount)
        parcel.writeString(productCode)
        parcel.writeString(productName)
        parcel.writeString(contractTitle)
        parcel.writeString(contractUrl)
        parcel.writeString(renewContractUrl)
        parcel.writeString(signNotifyUrl)
        parcel.writeString(buyPlaceId)
        // writeParcelable records the class name before the data, which is why the reader passes a
        // class loader to readParcelable.
        parcel.writeParcelable(voucherAttachInfo, flags)
        // A 0 or 1 presence flag precedes the list so that null and empty stay distinct.
        if (renewTemplates == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The count goes before the items so the reader knows how many to read.
            parcel.writeInt(renewTemplates.size)
            renewTemplates.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        if (voucherInfos == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(voucherInfos.size)
            voucherInfos.forEach {
                parcel.writeSerializable(it)
            }
        }
        parcel.writeString(displayTemplate)
        // Encodes three states: null as 0; true as 1 then 1; false as 1 then 0. The reader maps a
        // first int of 0 to null, and otherwise turns the second int into true when it is nonzero.
        if (showTitleIcon == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (showTitleIcon) 1 else 0)
        }
        parcel.writeString(titleIconUrl)
        // Same flag, size and items scheme as the two lists above.
        if (rtaVoucherInfos == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(rtaVoucherInfos.size)
            rtaVoucherInfos.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        parcel.writeString(goodsNameTag)
        // This is the final field. Any new field appended after it must also be read last in
        // createFromParcel.
        parcel.writeString(rightDescriptionUrl)
    }
}
