package com.oplus.pay.settings.provider

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * <p>
 * 获取跨应用配置环境
 * </p>
 */
interface ISettingEnvProvider : IProvider {

    /**
     * <p>获取隐私协议页面地址</p>
     * @return 隐私协议页面url列表
     */
    fun getPrivacyUrls(): List<String>
}
