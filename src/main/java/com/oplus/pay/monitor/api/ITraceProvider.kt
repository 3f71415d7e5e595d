/*
 * Trace contract over pre-pay tokens and tokens: trace ids are stored and read under built keys,
 * tagged, and closed out by recorded events.
 */
package com.oplus.pay.monitor.api

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * Trace service looked up through ARouter.
 */
interface ITraceProvider : IProvider {
    fun setTraceContext(prePayToken: String, traceId: String?, traceSource: String?)
    fun getTraceId(token: String): String?
    fun buildTraceKey(prePayToken: String?, token: String?): String?
    fun putTraceValue(key: String, traceId: String)
    fun getTraceValue(key: String?): String?
    fun addTraceTag(key: String?, tag: String)

    /**
     * Records one event's success or failure with its trace id and last node reached.
     */
    fun recordTrace(
        isSuccess: Boolean,
        eventName: String?,
        eventMessage: String?,
        traceId: String?,
        lastNode: String?
    )
}
