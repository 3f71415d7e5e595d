/*
 * Holds one payment channel's display data, state and payment details, and carries it between
 * Android components as a Parcelable. The parcel constructor must read values in exactly the order
 * writeToParcel writes them. Each nullable nested object is preceded by an int flag, where 0 means
 * null. foldList nests further V2Channel objects, and those are written and read recursively
 * through CREATOR. The two secondary constructors build entries that only need display fields,
 * then set showType, which lives in the class body and is therefore not part of equals, hashCode,
 * toString, copy or the parcel.
 */
package com.oplus.pay.channel.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.oplus.pay.marketing.model.response.SigningFreePwd
import com.oplus.pay.order.model.request.BankCard
import java.util.Objects

/**
 * equals, hashCode and toString are written out by hand below, so only copy and the componentN
 * functions come from the data class, and both cover just the primary constructor parameters.
 */
@Keep
data class V2Channel(
    /**
     * 支付方式code
     */
    var paymentCode: String? = null,

    /**
     * 支付方式名称 ex：“微信”、“支付宝”
     */
    var paymentName: String? = null,

    /**
     * 默认主题图标
     */
    var imgPathDefault: String? = null,

    /**
     * 暗色主题图标
     */
    var imgPathDark: String? = null,

    /**
     * 是否是上一次使用
     */
    var lastUsed: Boolean? = null,

    /**
     * 营销信息
     */
    var marketInfo: MarketInfo? = null,

    /**
     * 免密特性
     */
    var freePwdInfo: FreePwdInfo? = null,

    /**
     * 签约免密特性
     */
    var signingFreePwd: SigningFreePwd? = null,

    /**
     * 快捷支付信息
     */
    var bankCardInfo: BindBankCardInfo? = null,

    /**
     * 支付类型
     */
    var paymentType: String? = null,
    var paymentCategory: String? = null,
    /**
     * 营销文案
     */
    var marketingText: String? = null,

    /**
     * logo标题
     */
    var logoContent: String? = null,

    /**
     * logo标题样式
     */
    var marketingTextStyleCode: String? = null,
    var trackId: String = "",

    /**
     * 默认支付方式
     */
    val defaultPayment: Boolean = false,

    /**
     * 默认支付方式标记
     */
    val defaultPaymentTag: String? = null,

    /**
     * 是否是置灰支付方式
     */
    var disable: Boolean = false,

    /**
     * 扩展字段
     */
    var ext: String? = null,

    /**
     *支付方式小图标
     */
    var smallIcon: String? = null,

    /**
     * 优惠券提示语
     **/
    var promotionPrompt: String? = null,
    /**
     * 特殊功能字段，判断支付方式是否具有特殊功能
     */
    val featureInfo: V2FeatureInfo? = null,

    var localSortIndex: String? = null,

    /**
     * 渠道折叠列表
     */
    var foldList: List<V2Channel>? = null,

    /**
     * 支付方式固定金额
     */
    var fixedAmounts: List<String>? = null,

    /**
     * 支付方式特殊页面
     */
    val customPageType: String? = null,

    /**
     * 此支付是否需要登陆账号
     */
    val needLogin: String? = null,

    /**
     * 是否是渠道列表的子渠道
     */
    var foldChannelChildType: Boolean = false,

    /**
     * 银行卡列表
     */
    val bankCardInfoList: List<BankCard>? = null,
    /**
     * 选中银行卡
     */
    var selectedBankCard: BankCard? = null,

    /**
     * 支付方式场景
     */
    var paymentScene: String? = null,

    /**
     * 支付方式Tag
     */
    var paymentTag: String? = null,

    ) : Parcelable {
    /**
     * Each read takes the next value from the parcel, so reordering any line here or in
     * writeToParcel shifts every later field. Two-int fields such as lastUsed read the flag first
     * and then the value. For example, true is written as 1, 1 and read back as true, while null
     * is written as a single 0.
     */
    protected constructor(parcel: Parcel) : this(
        paymentCode = parcel.readString(),
        paymentName = parcel.readString(),
        imgPathDefault = parcel.readString(),
        imgPathDark = parcel.readString(),
        lastUsed = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        marketInfo = if (parcel.readInt() == 0) null else MarketInfo.CREATOR.createFromParcel(parcel),
        freePwdInfo= if (parcel.readInt() == 0) null else FreePwdInfo.CREATOR.createFromParcel(parcel),
        signingFreePwd = parcel.readParcelable(V2Channel::class.java.classLoader),
        bankCardInfo= if (parcel.readInt() == 0) null else BindBankCardInfo.CREATOR.createFromParcel(parcel),
        paymentType = parcel.readString(),
        paymentCategory = parcel.readString(),
        marketingText = parcel.readString(),
        logoContent = parcel.readString(),
        marketingTextStyleCode = parcel.readString(),
        trackId = parcel.readString()!!,
        defaultPayment = parcel.readInt() != 0,
        defaultPaymentTag = parcel.readString(),
        disable = parcel.readInt() != 0,
        ext = parcel.readString(),
        smallIcon = parcel.readString(),
        promotionPrompt = parcel.readString(),
        featureInfo = if (parcel.readInt() == 0) null else V2FeatureInfo.CREATOR.createFromParcel(parcel),
        localSortIndex = parcel.readString(),
        foldList = if (parcel.readInt() == 0) null else {
            // The child count comes right after the presence flag. A foldList of two children is
            // laid out as 1, 2, child1, child2.
            val size = parcel.readInt()
            val array = ArrayList<V2Channel>(size)
            for (i in 0 until size) {
                // Recursive: each child runs this same constructor, including reading its own
                // foldList.
                array.add(CREATOR.createFromParcel(parcel))
            }
            // An empty list is written as 1, 0, so it comes back as an empty list, not as null.
            array
        },
        fixedAmounts = parcel.createStringArrayList(),
        customPageType = parcel.readString(),
        needLogin = parcel.readString(),
        foldChannelChildType = parcel.readInt() != 0,
        bankCardInfoList = if (parcel.readInt() == 0) null else {
            // Same layout as foldList: flag, then count, then the items.
            val size = parcel.readInt()
            val array = ArrayList<BankCard>(size)
            for (i in 0 until size) {
                // Each card is stored with writeSerializable, so it is read back with
                // readSerializable and cast to BankCard.
                array.add(parcel.readSerializable() as BankCard)
            }
            array
        },
        selectedBankCard = parcel.readSerializable() as BankCard?,
        paymentScene = parcel.readString(),
        paymentTag = parcel.readString()
    ) 

    /**
     * The setter is private, so the secondary constructors are the only place showType is set. It
     * is not written to the parcel, so a channel read from a parcel always has showType 0.
     */
    @Keep
    var showType: Int = 0
        private set

    /** Ticked in the quick pay channel list (set by QuickPayTypesCardFragment, shown by ChannelAdapter). */
    var isChecked: Boolean = false

    /**
     * 仅带展示类型和置灰状态的渠道
     */
    constructor(showType: Int,disable:Boolean = false) : this("", "", "", "", false, null, null, null, null,
        "",
        "", "", "", "",
        "",false,null,false,null,"",
        "",null, null, null, null,null,null,false,null,null,null,null) {
        // The positional call above fills all 32 primary parameters in declaration order. showType
        // is not one of them, so it is assigned after delegation.
        this.showType = showType
        // The positional call passes false for disable, so this line is what applies the caller's
        // value. V2Channel(3, true) ends with showType 3 and disable true.
        this.disable = disable
    }

    /**
     * frontName becomes paymentName. Every field not passed in is set to an empty string, false or
     * null, and trackId is set to "" to meet its non-null type.
     */
    constructor(
        showType: Int,
        frontName: String,
        imgPathDefault: String?,
        imgPathDark: String?,
        paymentCode: String?,
        localSortIndex: String?,
        disable: Boolean = false,
        foldList: List<V2Channel>? = null,
        fixedAmounts: List<String>?,
        paymentType: String?

    ) : this(
        paymentCode = paymentCode,
        paymentName = frontName,
        imgPathDefault = imgPathDefault,
        imgPathDark = imgPathDark,
        paymentType = paymentType,
        lastUsed = false,
        marketInfo =null,
        freePwdInfo =null,
        signingFreePwd = null,
        bankCardInfo = null,
        disable =  disable,
        foldList = foldList,
        fixedAmounts = fixedAmounts,
        localSortIndex = localSortIndex,
        paymentCategory = "", marketingText = "", logoContent = "",
        marketingTextStyleCode = "", trackId = "", defaultPayment = false,
        defaultPaymentTag = null,
        ext = null,
        smallIcon = "",
        promotionPrompt = "",
        featureInfo = null,
        customPageType = null,
        needLogin = null,
        foldChannelChildType = false,
        bankCardInfoList = null,
        selectedBankCard = null,
        paymentScene = null,
        paymentTag = null
    ) {
        // Assigned after delegation because the primary constructor has no showType parameter.
        this.showType = showType
    }

    /**
     * Compares every primary constructor field but not showType or isChecked, so two entries that
     * differ only in those two values are equal. Lists are compared by content, and comparing
     * foldList calls equals on each child in turn.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A data class cannot be subclassed, so this check only rejects null and objects of other
        // types.
        if (javaClass != other?.javaClass) return false

        other as V2Channel

        if (paymentCode != other.paymentCode) return false
        if (paymentName != other.paymentName) return false
        if (imgPathDefault != other.imgPathDefault) return false
        if (imgPathDark != other.imgPathDark) return false
        if (lastUsed != other.lastUsed) return false
        if (marketInfo != other.marketInfo) return false
        if (freePwdInfo != other.freePwdInfo) return false
        if (signingFreePwd != other.signingFreePwd) return false
        if (bankCardInfo != other.bankCardInfo) return false
        if (paymentType != other.paymentType) return false
        if (paymentCategory != other.paymentCategory) return false
        if (marketingText != other.marketingText) return false
        if (logoContent != other.logoContent) return false
        if (marketingTextStyleCode != other.marketingTextStyleCode) return false
        if (trackId != other.trackId) return false
        if (defaultPayment != other.defaultPayment) return false
        if (defaultPaymentTag != other.defaultPaymentTag) return false
        if (disable != other.disable) return false
        if (ext != other.ext) return false
        if (smallIcon != other.smallIcon) return false
        if (promotionPrompt != other.promotionPrompt) return false
        if (featureInfo != other.featureInfo) return false
        if (localSortIndex != other.localSortIndex) return false
        if (foldList != other.foldList) return false
        if (fixedAmounts != other.fixedAmounts) return false
        if (customPageType != other.customPageType) return false
        if (needLogin != other.needLogin) return false
        if (foldChannelChildType != other.foldChannelChildType) return false
        if (bankCardInfoList != other.bankCardInfoList) return false
        if (selectedBankCard != other.selectedBankCard) return false
        if (paymentScene != other.paymentScene) return false
        if (paymentTag != other.paymentTag) return false


        return true
    }

    /**
     * Uses only three of the fields that equals compares. Equal objects still get equal hashes,
     * but channels that differ only in other fields share a hash. These three are mutable vars, so
     * changing one while the object is a key in a hash-based collection leaves it stored under its
     * old hash.
     */
    override fun hashCode(): Int {
        return Objects.hash(paymentCode, paymentType,paymentName)
    }

    /**
     * 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order below is the contract that the parcel constructor reads back, and the two
     * must be changed together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(paymentCode)
        parcel.writeString(paymentName)
        parcel.writeString(imgPathDefault)
        parcel.writeString(imgPathDark)
        // A nullable Boolean needs two ints: a presence flag, then 1 or 0 for the value.
        if (lastUsed == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (lastUsed!!) 1 else 0)
        }
        if (marketInfo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            marketInfo!!.writeToParcel(parcel, flags)
        }
        if (freePwdInfo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            freePwdInfo!!.writeToParcel(parcel, flags)
        }
        // writeParcelable records null itself, so no presence flag comes first. The reader uses
        // readParcelable with V2Channel's class loader to match.
        parcel.writeParcelable(signingFreePwd,flags)
        if (bankCardInfo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            bankCardInfo!!.writeToParcel(parcel, flags)
        }
        parcel.writeString(paymentType)
        parcel.writeString(paymentCategory)
        parcel.writeString(marketingText)
        parcel.writeString(logoContent)
        parcel.writeString(marketingTextStyleCode)
        // trackId has a non-null type, so this always writes a string, and the reader's non-null
        // assertion relies on that.
        parcel.writeString(trackId)
        parcel.writeInt(if (defaultPayment) 1 else 0)
        parcel.writeString(defaultPaymentTag)
        parcel.writeInt(if (disable) 1 else 0)
        parcel.writeString(ext)
        parcel.writeString(smallIcon)
        parcel.writeString(promotionPrompt)
        if (featureInfo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            featureInfo!!.writeToParcel(parcel, flags)
        }
        parcel.writeString(localSortIndex)
        if (foldList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // foldList is a var, so it cannot be smart-cast after the null check, which is why !!
            // is used here.
            parcel.writeInt(foldList!!.size)
            for (channel in foldList!!) {
                // Writes each child in full, including its own foldList, so nesting depth is not
                // limited by this code.
                channel.writeToParcel(parcel, flags)
            }
        }
        // writeStringList marks null itself, and createStringArrayList in the reader returns null
        // for it.
        parcel.writeStringList(fixedAmounts)
        parcel.writeString(customPageType)
        parcel.writeString(needLogin)
        parcel.writeInt(if (foldChannelChildType) 1 else 0)
        if (bankCardInfoList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // bankCardInfoList is a val, so the null check above smart-casts it and no !! is
            // needed.
            parcel.writeInt(bankCardInfoList.size)
            for (item in bankCardInfoList) {
                parcel.writeSerializable(item)
            }
        }
        // writeSerializable accepts null, so selectedBankCard has no separate flag.
        parcel.writeSerializable(selectedBankCard)
        parcel.writeString(paymentScene)
        // Last field written. showType and isChecked are not stored, so they reset to 0 and false
        // on the receiving side.
        parcel.writeString(paymentTag)

    }

    /**
     * Lists the primary fields only, and foldList prints each child through this same method.
     */
    override fun toString(): String {
        return "V2Channel(paymentCode=$paymentCode, paymentName=$paymentName, imgPathDefault=$imgPathDefault, imgPathDark=$imgPathDark, lastUsed=$lastUsed, marketInfo=$marketInfo, freePwdInfo=$freePwdInfo, signingFreePwd=$signingFreePwd, bankCardInfo=$bankCardInfo, paymentType=$paymentType, paymentCategory=$paymentCategory, marketingText=$marketingText, logoContent=$logoContent, marketingTextStyleCode=$marketingTextStyleCode, trackId=$trackId, defaultPayment=$defaultPayment, defaultPaymentTag=$defaultPaymentTag, disable=$disable, ext=$ext, smallIcon=$smallIcon, promotionPrompt=$promotionPrompt, featureInfo=$featureInfo, localSortIndex=$localSortIndex, foldList=$foldList, fixedAmounts=$fixedAmounts, customPageType=$customPageType, needLogin=$needLogin, foldChannelChildType=$foldChannelChildType, bankCardInfoList=$bankCardInfoList, selectedBankCard=$selectedBankCard, paymentScene=$paymentScene, paymentTag=$paymentTag)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<V2Channel> = V2ChannelCreator()
    }

    /**
     * Named creator class: createFromParcel delegates to the protected parcel constructor.
     */
    class V2ChannelCreator : Parcelable.Creator<V2Channel> {
        override fun createFromParcel(parcel: Parcel): V2Channel {
            return V2Channel(parcel)
        }

        /**
         * Returns an array of nulls of the requested size, as Parcelable.Creator expects.
         */
        override fun newArray(size: Int): Array<V2Channel?> {
            return arrayOfNulls(size)
        }
    }
}
