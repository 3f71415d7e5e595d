package com.oplus.pay.settings.data

/**
 * Setting type
 */
enum class SettingType {
    PAY,// 我的支付
    BANK,// 银行卡
    PAYMANAGER,// 支付管理
    PAY_FREE_PAY,// 极速免密
    OPERATOR,// 话费支付
    ONLINESERVICE,//在线客服
    /**
     * Removing this entry would shift the ordinals of every later entry.
     */
    @Suppress("unused")
    SERVICETEL,// 客服电话
    SERVICEEMAIL,// 客服邮箱
    FEEDBACK,// 问题反馈
    INFOLIST,//信息超市
    THIRDLIST,//第三方SDK信息
    PRIVACY, // 隐私政策
    VERSION, // 版本更新
    LICENSE, // OSS协议
    OVERSEA_PRIVACY;//海外隐私界面
}
