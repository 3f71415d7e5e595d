/*
 * Forwards Lua-facing debug, warn, info and error log calls to PayLogUtil, all under one shared
 * tag, and passes each nullable message through unchanged.
 */
package com.oplus.pay.dynamic.ui.common

import dynamic.bridge.DeepLinkOpener
import com.oplus.pay.basic.PayLogUtil
import app.modules.ExposedMethod

/**
 *@desc: 日志
 */
class DynamicUiLogger : DeepLinkOpener {
    companion object {
        /**
         * One tag for all four levels, so these lines can be filtered together.
         */
        private val TAG = "DynamicUI-"
    }

    @ExposedMethod
    fun d(log: String?) {
        PayLogUtil.logDebugWithTag(TAG, log)
    }

    @ExposedMethod
    fun w(log: String?) {
        PayLogUtil.logWarnWithTag(TAG, log)
    }

    @ExposedMethod
    fun i(log: String?) {
        PayLogUtil.logInfoWithTag(TAG, log)
    }

    @ExposedMethod
    fun e(log: String?) {
        PayLogUtil.logErrorWithTag(TAG, log)
    }

}
