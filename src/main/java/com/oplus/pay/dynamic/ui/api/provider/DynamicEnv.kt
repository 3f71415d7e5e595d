/*
 * Names the two environments, RELEASE and TEST, that IDynamicEnvProvider.getEnv reports.
 */
package com.oplus.pay.dynamic.ui.api.provider

import com.meituan.robust.ChangeQuickRedirect

enum class DynamicEnv {
    RELEASE, TEST;

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect?  = null
    }

}
