/*
 * Declares an ARouter service for reading pay type info, preloading it with a Context, and sorting
 * return codes into retryable or unsupported.
 */
package com.oplus.pay.trade.provider

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

interface IPayTypeProvider : IProvider {
    /**
     * 获取支付类型信息
     */
    fun getPayTypeInfo(): String?

    /**
     * 预加载支付信息
     */
    fun preLoadPayTypes(context: Context)

    /**
     * 是否允许重试
     */
    fun isRetryCode(retCode: String): Boolean

    /**
     * 是否是不支持的类型
     */
    fun isUnsupportedCode(retCode: String): Boolean

    /**
     * Empty default, so implementations need no setup when the router initializes them.
     */
    override fun init(context: Context?) {
    }
}
