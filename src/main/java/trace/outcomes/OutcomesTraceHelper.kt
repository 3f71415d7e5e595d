/*
 * Reports payment-outcome events to the AutoTrace tracing client. Each method reads known keys
 * from a caller-built map, passes them in a fixed order to the matching OutcomesTraceParams
 * builder and uploads the result; every event except the allow event also writes a log line.
 * Missing keys become empty strings, and an exception during building or uploading is logged
 * rather than thrown. Each method first asks PatchProxy whether a replacement is supported and
 * returns at once if so.
 */
package trace.outcomes

import app.analytics.OutcomesTraceParams
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.monitor.api.model.BizKeyType
import com.platform.usercenter.trace.rumtime.AutoTrace

object OutcomesTraceHelper {

    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    fun traceDuplicateCheckAllow(buildCommonMap: Map<String, String>) {
        if (PatchProxy.proxy(arrayOf<Any>(buildCommonMap), this, changeQuickRedirect, false, 8558, arrayOf<Class<*>>(
                Map::class.java), Void.TYPE).isSupported) {
            return
        }
        try {
            val dradaRel = AutoTrace.get()
            // The builder's parameters are all Strings taken by position, so swapping two
            // arguments still compiles but sends values under the wrong fields; keep this order in
            // step with buildDuplicateCheckAllowParams. For example, a map without "checkTime"
            // sends an empty string in that position.
            val map = OutcomesTraceParams.buildDuplicateCheckAllowParams(
                buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                buildCommonMap["payReqId"] ?: "",
                buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: "",
                buildCommonMap["checkLevel"] ?: "",
                buildCommonMap["checkTime"] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: ""
            )
            dradaRel.upload(map)
        } catch (e: Exception) {
            // Only the exception message is logged, not the stack trace, and a null message prints
            // as "null".
            PayLogUtil.logErrorWithTag("OutcomesTraceHelper", "traceDuplicateCheckAllow error: ${e.message}")
        }
    }

    /**
     * Only reads buildCommonMap despite the mutable type. Compared with the allow event, a reject
     * sends rejectReason, lastShowTime and timeDiff in place of checkTime.
     */
    fun traceDuplicateCheckReject(buildCommonMap: MutableMap<String, String>) {
        if (PatchProxy.proxy(arrayOf<Any>(buildCommonMap), this, changeQuickRedirect, false, 8559, arrayOf<Class<*>>(
                Map::class.java), Void.TYPE).isSupported) {
            return
        }
        try {
            val dradaRel = AutoTrace.get()
            val map = OutcomesTraceParams.buildDuplicateCheckRejectParams(
                buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                buildCommonMap["payReqId"] ?: "",
                buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: "",
                buildCommonMap["checkLevel"] ?: "",
                buildCommonMap["rejectReason"] ?: "",
                buildCommonMap["lastShowTime"] ?: "",
                buildCommonMap["timeDiff"] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: ""
            )
            dradaRel.upload(map)
            // The order number appears only in this log line, not in the uploaded map. A missing
            // key prints as "null" here, because the string template does not apply the
            // empty-string default used above.
            PayLogUtil.logWarnWithTag("OutcomesTraceHelper", "traceDuplicateCheckReject: payOrder=${buildCommonMap[BizKeyType.KEY_ORDER.value]}, checkLevel=${buildCommonMap["checkLevel"]}, reason=${buildCommonMap["rejectReason"]}")
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag("OutcomesTraceHelper", "traceDuplicateCheckReject error: ${e.message}")
        }
    }

    // ========== MMKV存储事件 ==========

    fun traceMmkvSaveSuccess(buildCommonMap: Map<String, String>) {
        if (PatchProxy.proxy(arrayOf<Any>(buildCommonMap), this, changeQuickRedirect, false, 8560, arrayOf<Class<*>>(
                Map::class.java), Void.TYPE).isSupported) {
            return
        }
        try {
            val dradaRel = AutoTrace.get()
            // Sends the same fields as the allow event, except that saveKey and saveTime replace
            // checkLevel and checkTime.
            val map = OutcomesTraceParams.buildMmkvSaveSuccessParams(
                buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                buildCommonMap["payReqId"] ?: "",
                buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: "",
                buildCommonMap["saveKey"] ?: "",
                buildCommonMap["saveTime"] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: ""
            )
            dradaRel.upload(map)
            PayLogUtil.logInfoWithTag("OutcomesTraceHelper", "traceMmkvSaveSuccess: payOrder=${buildCommonMap[BizKeyType.KEY_ORDER.value]}, key=${buildCommonMap["saveKey"]}")
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag("OutcomesTraceHelper", "traceMmkvSaveSuccess error: ${e.message}")
        }
    }

    fun traceMmkvSaveFail(buildCommonMap: Map<String, String>) {
        if (PatchProxy.proxy(arrayOf<Any>(buildCommonMap), this, changeQuickRedirect, false, 8561, arrayOf<Class<*>>(
                Map::class.java), Void.TYPE).isSupported) {
            return
        }
        try {
            val dradaRel = AutoTrace.get()
            // Passes ten values: the success fields, plus failReason after saveTime and the
            // KEY_BIZ_ERROR_MSG value last, each defaulting to an empty string.
            val map = OutcomesTraceParams.buildMmkvSaveFailParams(
                buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                buildCommonMap["payReqId"] ?: "",
                buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: "",
                buildCommonMap["saveKey"] ?: "",
                buildCommonMap["saveTime"] ?: "",
                buildCommonMap["failReason"] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: ""
            )
            dradaRel.upload(map)
            PayLogUtil.logErrorWithTag("OutcomesTraceHelper", "traceMmkvSaveFail: payOrder=${buildCommonMap[BizKeyType.KEY_ORDER.value]}, key=${buildCommonMap["saveKey"]}, reason=${buildCommonMap["failReason"]}")
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag("OutcomesTraceHelper", "traceMmkvSaveFail error: ${e.message}")
        }
    }

    // ========== 结果页展示事件 ==========

    fun traceResultPageShow(buildCommonMap: Map<String, String>) {
        if (PatchProxy.proxy(arrayOf<Any>(buildCommonMap), this, changeQuickRedirect, false, 8562, arrayOf<Class<*>>(
                Map::class.java), Void.TYPE).isSupported) {
            return
        }
        try {
            val dradaRel = AutoTrace.get()
            // Unlike the other events, this one sends the order number and leaves out payReqId. A
            // map without "isRecovery" sends "0" rather than an empty string.
            val map = OutcomesTraceParams.buildResultPageShowParams(
                buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: "",
                buildCommonMap[BizKeyType.KEY_ORDER.value] ?: "",
                buildCommonMap["showSource"] ?: "",
                buildCommonMap["isRecovery"] ?: "0",
                buildCommonMap["showTime"] ?: "",
                buildCommonMap["payResult"] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: ""
            )
            dradaRel.upload(map)
            // This log reads the raw map, so a missing isRecovery prints as "null" even though "0"
            // was uploaded.
            PayLogUtil.logInfoWithTag("OutcomesTraceHelper", "traceResultPageShow: payOrder=${buildCommonMap[BizKeyType.KEY_ORDER.value]}, source=${buildCommonMap["showSource"]}, isRecovery=${buildCommonMap["isRecovery"]}")
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag("OutcomesTraceHelper", "traceResultPageShow error: ${e.message}")
        }
    }

}
