/*
 * Lists the fingerprint payment business scenes, each carrying a string value. In all seven
 * entries that string equals the constant's own name, so value and name are interchangeable unless
 * one is changed.
 */
package com.oplus.pay.safe.model.response

import com.meituan.robust.ChangeQuickRedirect

enum class BizScene(val value: String) {
    /**
     * 指纹支付-修改支付密码
     */
    PWD_UPDATE("PWD_UPDATE"),

    /**
     * 指纹支付-指纹注册
     */
    FGP_REG("FGP_REG"),

    /**
     * 指纹支付- 绑卡
     */
    QUICK_PAY_SIGN("QUICK_PAY_SIGN"),

    /**
     * 指纹支付-普通支付
     */
    PAY("PAY"),

    /**
     * 指纹支付-解绑卡
     */
    QUICK_PAY_UNSIGN("QUICK_PAY_UNSIGN"),

    /**
     * 指纹支付-绑卡并支付
     */
    QUICK_PAY_SIGNANDPAY("QUICK_PAY_SIGNANDPAY"),

    /**
     * 指纹支付-设置单卡限额
     */
    SINGLE_PAYMENT_LIMIT("SINGLE_PAYMENT_LIMIT");

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
