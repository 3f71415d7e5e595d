/*
 * Lists JD payment outcomes; each value string equals its constant name.
 */
package com.oplus.pay.channel.cn.jd.model

/**
 * 京东支付结果類型
 */
enum class JDPayStatus(val value: String) {
    JDP_PAY_SUCCESS("JDP_PAY_SUCCESS"),// 成功
    JDP_PAY_CANCEL("JDP_PAY_CANCEL"), // 用户取消
    JDP_PAY_FAIL("JDP_PAY_FAIL"), // 支付失败
    JDP_PAY_NOTHING("JDP_PAY_NOTHING"); // 什么都没有
}
