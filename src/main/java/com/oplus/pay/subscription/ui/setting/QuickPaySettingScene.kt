package com.oplus.pay.subscription.ui.setting

import com.meituan.robust.ChangeQuickRedirect

/**
 * desc     : 极速支付签约页面场景
 */
enum class QuickPaySettingScene(val value: String) {
    /**
     * Renaming a constant leaves value unchanged; value is the string form of each scene.
     */
    PAY_SETTING_SCENE("pay_setting_scene_type"), // 支付签约场景 -》支付 标识
    SUBSCRIPTION_SETTING_SCENE("subscription_setting_scene_type"); // 支付签约场景 -》订阅 标识

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null // 补丁
    }
}
