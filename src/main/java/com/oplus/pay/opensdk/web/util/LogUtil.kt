/*
 * Every method writes one line under the one tag. The long-named methods forward to the one-letter
 * ones.
 */
package com.oplus.pay.opensdk.web.util

import android.util.Log

/**
 * Log of the open SDK's web pay hooks (BrowserPayResultActivity, the JS APIs, SecureWebListener).
 */
object LogUtil {

    private const val TAG = "OpenSdkWeb"

    @JvmStatic
    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    @JvmStatic
    fun i(msg: String) {
        Log.i(TAG, msg)
    }

    @JvmStatic
    fun w(msg: String) {
        Log.w(TAG, msg)
    }

    @JvmStatic
    fun e(msg: String) {
        Log.e(TAG, msg)
    }

    @JvmStatic
    fun debug(msg: String) = d(msg)

    @JvmStatic
    fun info(msg: String) = i(msg)

    @JvmStatic
    fun warn(msg: String) = w(msg)

    @JvmStatic
    fun error(msg: String) = e(msg)

    /**
     * log writes at debug level, not info.
     */
    @JvmStatic
    fun log(msg: String) = d(msg)
}
