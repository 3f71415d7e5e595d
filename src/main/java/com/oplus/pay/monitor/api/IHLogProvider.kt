/*
 * Logging contract looked up as an ARouter provider: it sets up a logger from a Context, emits
 * named events with string-to-string parameters in four kinds, and writes tagged messages at four
 * levels.
 */
package com.oplus.pay.monitor.api

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider
import pay.callback.PayStatusListener
import java.lang.ref.SoftReference

interface IHLogProvider : IProvider {

    fun initLogger(context: Context, isToC: Boolean)

    fun setDebugMode(isDebugMode: Boolean)

    fun logBizEvent(event: String, params: Map<String, String>)

    fun logPayEvent(event: String, params: Map<String, String>)

    fun logTraceEvent(event: String, params: Map<String, String>)

    fun logEvent(event: String, params: Map<String, String>)

    fun d(tag: String, message: String?)

    fun i(tag: String, message: String?)

    fun w(tag: String, message: String?)

    fun e(tag: String, message: String?)

    fun getLogFilePath(context: Context): String

    /**
     * Listeners arrive wrapped in SoftReference, so the garbage collector may clear them.
     */
    fun addLogListener(tag: String, listener: SoftReference<PayStatusListener>)

    fun removeLogListener(tag: String, listener: SoftReference<PayStatusListener>)
}
