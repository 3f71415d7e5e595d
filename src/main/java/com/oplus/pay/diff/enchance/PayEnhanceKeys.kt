/*
 * Holds the settings key under which the enhance-service switch state is stored.
 */
package com.oplus.pay.diff.enchance

import com.meituan.robust.ChangeQuickRedirect

object PayEnhanceKeys {
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    val switchKey: String = "pay_enhance_service"
}
