/*
 * Receiver that PayLogUtil feeds with each log level, plus an onInit notice from its init and
 * verbose changes from setVerbose.
 */
package com.oplus.pay.basic

import android.content.Context

interface LogSink {
    fun onInit(context: Context, isNonAtlas: Boolean)

    fun onVerboseChanged(verbose: Boolean)

    fun d(tag: String, msg: String?)

    fun i( tag: String, msg: String?)

    fun w(tag: String, msg: String?)

    fun e( tag: String, msg: String?)
}
