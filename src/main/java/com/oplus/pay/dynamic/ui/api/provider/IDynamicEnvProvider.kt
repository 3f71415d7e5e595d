/*
 * Declares an ARouter IProvider service whose single method reports the current DynamicEnv.
 */
package com.oplus.pay.dynamic.ui.api.provider

import com.alibaba.android.arouter.facade.template.IProvider

interface IDynamicEnvProvider : IProvider {
    /**
     * 获取当前环境
     * [DynamicEnv.RELEASE]：正式环境
     * [DynamicEnv.TEST]：内测环境
     */
    fun getEnv(): DynamicEnv
}
