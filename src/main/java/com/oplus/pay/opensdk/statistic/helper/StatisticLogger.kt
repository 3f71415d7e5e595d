package com.oplus.pay.opensdk.statistic.helper

import android.util.Log

/**
 * Log of the open SDK's statistic and mini-game helpers (galvoza): one message a line under one tag.
 */
object StatisticLogger {

    private const val TAG = "OpenSdkStatistic"

    @JvmStatic
    fun log(msg: String) {
        Log.d(TAG, msg)
    }

    @JvmStatic
    fun info(msg: String) {
        Log.i(TAG, msg)
    }

    @JvmStatic
    fun warn(msg: String) {
        Log.w(TAG, msg)
    }

    @JvmStatic
    fun error(msg: String) {
        Log.e(TAG, msg)
    }

    @JvmStatic
    fun logError(msg: String) {
        Log.e(TAG, msg)
    }
}
