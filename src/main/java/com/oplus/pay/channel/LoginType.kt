package com.oplus.pay.channel

/**
 *Description:    交易是否需要登录
 */
enum class LoginType(val value: String) {

    // 免登
    N("N"),

    // 必须登录
    Y("Y"),

    // 部分免登
    PART("P")
}
