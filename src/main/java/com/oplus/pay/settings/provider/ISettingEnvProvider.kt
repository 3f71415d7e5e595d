package com.oplus.pay.settings.provider

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * <p>
 * 获取跨应用配置环境
 * </p>
 */
interface ISettingEnvProvider : IProvider {

    /**
     * <p>获取环境配置</p>
     * @return 环境配置字符串列表
     */
    fun getEnvKeys(): List<String>
}
