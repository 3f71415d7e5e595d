package com.oplus.pay.trade.usecase

/**
 * @param value String 收银台类型
 * @param desc String 收银台描述
 */
enum class TradeCenterType(val value: String, val desc: String) {
    /**
     * 普通收银台
     */
    Normal(value = "Normal", desc = "普通收银台"),

    /**
     * 直调收银台
     */
    Direct(value = "Direct", desc = "直调收银台"),

    /**
     * 极速支付收银台
     */
    Fast(value = "Fast", desc = "极速支付收银台")
}
