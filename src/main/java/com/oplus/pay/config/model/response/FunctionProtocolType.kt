/*
 * Lists the function protocol kinds, each pairing a type string code with a Chinese description.
 */
package com.oplus.pay.config.model.response

import com.meituan.robust.ChangeQuickRedirect

/**
 * Neither type nor desc is read inside the enum, and no lookup from a type string back to a
 * constant is defined here.
 */
enum class FunctionProtocolType(val type: String, val desc: String) {

    /**
     * OS：外销CTA-隐私政策
     */
    FP_OS_PRIVACY_POLICY("PRIVACY_POLICY", "外销CTA-隐私政策"),

    /**
     * 全场景-可币充值-隐私协议
     */
    FP_ALL_COINABLE_RECHARGE_PROTOCOL("COINABLE_RECHARGE_PROTOCOL", "可币充值-隐私协议"),

    /**
     * 第三方信息共享清单
     */
    THIRD_PARTY_SHARE_LIST("THIRD_PARTY_SHARE_LIST", "第三方信息共享清单"),

    /**
     * 应用权限申请与使用说明
     */
    APPLICATION_PERMISSION_REQUEST_LIST(
        "APPLICATION_PERMISSION_REQUEST_LIST",
        "应用权限申请与使用说明"
    ),

    /**
     * 可币说明
     */
    COCOIN_SPECIFICATION("COCOIN_SPECIFICATION", "可币说明"),

    /**
     * 可币券说明
     */
    COCOIN_VOUCHERS_SPECIFICATION("COCOIN_VOUCHERS_SPECIFICATION", "可币券说明"),

    /**
     * 快捷支付说明
     */
    QUICK_PAY_SPECIFICATION("QUICK_PAY_SPECIFICATION", "快捷支付说明");

    /**
     * Static hook slot, null unless set; no member of this enum reads it.
     */
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
