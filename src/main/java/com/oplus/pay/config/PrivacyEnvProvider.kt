/*
 * Gives the privacy settings screen, through a route path, a fixed list of privacy document links;
 * init does nothing.
 */
package com.oplus.pay.config

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.settings.provider.ISettingEnvProvider

@Route(path = "/Settings_privacy/env")
class PrivacyEnvProvider: ISettingEnvProvider {

    override fun init(context: Context?) {
    }

    /**
     * Builds a new mutable list on each call, so callers can change it without affecting later
     * calls. The order is fixed: privacy overview, collected personal information list,
     * third-party sharing list, then permission usage notes.
     */
    override fun getPrivacyUrls(): MutableList<String> {
        val url = mutableListOf<String>().apply {
            // 隐私概述
            add("https://pay-docs.example/ocspf/pay/pay-privacy-file-content/privacy_policy/V670/zh-CN/index.html")
            // 个人信息收集清单
            add("https://agreements.vendor.example/pay/collection/list/index.html?business=PAY")
            // 第三方信息共享清单
            add("https://agreements.vendor.example/agreement/shared-list/pay/mainland/newest/index.html?language=zh-CN")
            // 权限申请及使用说明
            add("https://agreements.vendor.example/agreement/app-permission/pay/mainland/newest/index.html?language=zh-CN")
        }
        return url
    }
}
