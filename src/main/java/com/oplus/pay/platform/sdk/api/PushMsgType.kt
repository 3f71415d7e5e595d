/*
 * Enumerates push message kinds, each with a value string and a description; the single constant's
 * value equals its name.
 */
package com.oplus.pay.platform.sdk.api

import com.meituan.robust.ChangeQuickRedirect

enum class PushMsgType(val value: String, val desc: String) {

    /**
     *Payment results push messages
     */
    PAYMENT_RESULT("PAYMENT_RESULT", "pay result push msg");

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

}
