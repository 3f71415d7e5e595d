/*
 * Describes one payment channel: a Gson-mapped server entry with its display text, limits and bind
 * info, plus UI-only state such as selection, disabled and folded children. The server JSON fills
 * the primary constructor, while two secondary constructors build placeholder or fold rows with
 * fixed limits (20000, 200000 and 2000000) and empty strings. Those placeholders also get
 * availablePay "" rather than the "N" default. The showType field, set only by those constructors,
 * tells the list which row layout to use.
 */
package com.oplus.pay.channel.model.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep stops code shrinking from removing or renaming the fields that Gson matches by reflection
 * against the JSON keys.
 */
@Keep
data class Channel(
    // 前台名称
    var frontName: String?,

    // 支付类型
    var payType: String?,

    // 图标
    var icon: String?,

    // 营销活动
    val promotionPrompt: String?,

    // 排序
    var index: String? = "0",

    // 限制单次支付金额
    val limitAmount: Int?,

    // 限制每日某支付渠道支付金额
    val limitToday: Int?,

    // 限制每月某支付渠道支付金额
    val limitMonth: Int?,

    // 小图标
    val smallIcon: String?,

    // 前次支付类型
    var lastPayType: String?,

    // 拓展字段
    val ext: String?,

    // 角标
    val subscripts: List<Subscripts>?,

    // 拓展对象
    val featureInfo: FeatureInfo?,

    //前台营销文案
    var marketingText: String?,

    //支付方式
    var channel: String?,

    //前台是否需要登录/注册
    var needLogin: String?,

    //是否需要额外费用
    var needAdditionalFees: String?,

    //限制额度周期，D：天;M：月
    var limitInterval: String?,

    //限制额度列表
    @SerializedName("limitQuotas")
    var limitDenominations: List<String>?,

    // 前台指定页面样式
    var customPageType: String?,

    // 拓展信息
    var channelExt: String?, //扩展参数

    /**
     * 是否可用
     */
    var availablePay: String? = "N",

    /**
     * 当前渠道的绑定信息
     */
    var currentUserBindInfo: UserBindInfo? = null,

    /**
     * 当前渠道的免密 绑定信息
     */
    var currentQuickPayUserBindInfo: UserBindQuickPayInfo? = null,

    //前端使用 是否选中 默认false 不选中 只有快捷方式默认选中一个
    var isChecked:Boolean = false,

    //前端使用 是否不可点击 默认false 可点击
    var disable:Boolean = false,

    //折叠态子项
    var foldList:MutableList<Channel>? = null,

    //单笔最低
    var limitAmountMin: String? = null,

    //单笔最高
    var limitAmountMax: String? = null,

    //默认开启还是关闭
    var freePassword: String? = null,

    var foldChannelChildType: Boolean = false,

    var darkIcon: String? = "",

    //默认开启还是关闭
    var isFreePasswordLead: String? = null,

    /**
     * 绑定id
     */
    val bindId: String? = null, //绑定id


    /**
     * 归属渠道
     */
    val paymentType: String? = null

) {

    /**
     * 展示类型
     */
    var showType: Int = 0
        /**
         * The private setter means the secondary constructors are the only writers, so
         * primary-constructor instances stay at 0 (NORMAL). Because the field is declared in the
         * body, equals, hashCode and copy ignore it, and copy resets it to 0.
         */
        private set

    /**
     * These are the showType values 0 to 6 used to choose a row layout.
     */
    companion object {
        /**
         * 正常类型
         */
        const val CHANNEL_SHOW_TYPE_NORMAL = 0

        /**
         * 临时类型
         */
        const val CHANNEL_SHOW_TYPE_TEMP = 1

        /**
         * 临时类型(更多)
         */
        const val CHANNEL_SHOW_TYPE_MORE = 2

        /**
         * 可嘟币( 部分包含)
         */
        const val CHANNEL_SHOW_TYPE_KEBI = 3

        /**
         * 底部
         */
        const val CHANNEL_SHOW_TYPE_FOOTER = 4

        /**
         * 首部
         */
        const val CHANNEL_SHOW_TYPE_HEADER = 5

        /**
         * 折叠态
         */
        const val CHANNEL_SHOW_TYPE_FOLD = 6
    }



    /**
     * 临时渠道使用的构造函数
     */
    constructor(showType: Int, disable:Boolean = false) : this("", "", "",
        "", "", 20000, 200000,2000000,"", "","", emptyList(),
        null, "", null, "", "",
        "", emptyList(), "", "", "") {
        // This is assigned here because showType is a body property rather than a
        // primary-constructor parameter.
        this.showType = showType
        // This overrides the primary constructor's false default with the caller's value.
        this.disable = disable
    }

    /**
     * 折叠渠道使用的构造函数
     */
    constructor(
        showType: Int,
        frontName: String,
        icon: String?,
        channel: String?,
        payType: String?,
        index: String?,
        foldList:MutableList<Channel>? = null
    ) : this(
        frontName,payType,icon,"",index,20000,200000,
        2000000,"", "","",emptyList(),null, "",channel,"",
        "", "", emptyList(),"", "", "",
        null, null,false,false,foldList) {
        // Fold rows keep disable and isChecked false, and carry their children in foldList.
        this.showType = showType
    }
}
