/*
 * Names the four quick-pay entry scenes, each mapped to a fixed string value.
 */
package com.oplus.pay.subscription.ui.quickpay

import com.meituan.robust.ChangeQuickRedirect

/**
 * Matching by value must use the exact strings. For example, QUICK_PAY_CHANGE_ACCOUNT_SCENE maps
 * to quick_pay_change_account, without the _scene suffix.
 */
enum class QuickPayScene(val value: String) {
    QUICK_PAY_RECOMMEND_SCENE("quick_pay_recommend_scene"),
    QUICK_PAY_PAY_TYPE_LIST_SCENE("quick_pay_pay_type_list_scene"),
    QUICK_PAY_DEEPLINK_SCENE("quick_pay_deeplink_scene"),
    QUICK_PAY_CHANGE_ACCOUNT_SCENE("quick_pay_change_account");

    companion object {

        // Robust hot-fix hook
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
