/*
 * Reports the current account environment as a string list and an integer type.
 */
package com.oplus.pay.subscription.provider

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 获取当前账户环境的接口
 */
interface IAccountEnvProvider : IProvider {

    fun getEnvList(): List<String>

    fun getEnvType(): Int
}
