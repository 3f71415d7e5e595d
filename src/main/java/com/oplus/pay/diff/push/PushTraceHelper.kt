/*
 * Reports push and recovery tracing events. Each public method reads a fixed set of fields from a
 * string map built by the caller, fills in defaults for missing keys and uploads a matching
 * EventArguments event through the AutoTrace instance. The methods share no state and can be
 * called in any order, because each one fetches AutoTrace for itself on every call. Any failure is
 * caught and logged under the "PushTraceHelper" tag, so tracing never throws into the caller's
 * push handling.
 */
package com.oplus.pay.diff.push

import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.monitor.api.model.BizKeyType
import com.platform.usercenter.trace.rumtime.AutoTrace
import unnamed.EventArguments

/**
 * 推送特征上报辅助类
 * 用于跟踪推送处理流程中的关键节点和异常情况
 * 通过 AutoTrace 工具记录推送接收、进程死亡检测等关键信息
 */
object PushTraceHelper {
    /**
     * 上报推送接收事件
     * 记录推送的基本信息和匹配状态
     *
     * @param buildCommonMap 包含推送相关信息的键值对映射
     * 主要包含：traceId、bizNode、payReqId、preToken、pushAction、isActionMatch等
     */
    fun tracePushReceived(buildCommonMap: Map<String, String>) {
        // The try covers the AutoTrace lookup, the key reads, the event building and the upload,
        // so an exception from any of them is logged below instead of being thrown.
        try {
            // AutoTrace is fetched on each call and not kept in a field, so this object holds no
            // state of its own.
            val autoTrace = AutoTrace.get()
            // 从Map中提取各种参数，如果为空则使用默认值
            val traceId = buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: ""
            val bizNode = buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: ""
            // "payReqId" and "pushAction" are literal keys, not BizKeyType constants. The caller
            // must use exactly these spellings, or the field uploads as "" with no error.
            val payReqId = buildCommonMap["payReqId"] ?: ""
            val preToken = buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: ""
            val pushAction = buildCommonMap["pushAction"] ?: ""
            // Flag-like fields default to "0" and text fields default to "", so a map without
            // "isActionMatch" uploads "0". A key that is present with an empty value passes
            // through unchanged, because ?: only covers a missing key.
            val isActionMatch = buildCommonMap["isActionMatch"] ?: "0"
            val bizResult = buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: ""
            val bizCode = buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: ""

            // Every argument is a String passed by position, so swapping two of them still
            // compiles. The order must follow the parameter order of EventArguments.pushReceived.
            autoTrace.upload(
                EventArguments.pushReceived(
                    traceId,
                    bizNode,
                    payReqId,
                    preToken,
                    pushAction,
                    isActionMatch,
                    bizResult,
                    bizCode,
                )
            )
        } catch (e: Exception) {
            // e.message can be null, and then the logged text reads "tracePushReceived error:
            // null".
            PayLogUtil.logErrorWithTag("PushTraceHelper", "tracePushReceived error: ${e.message}")
        }
    }

    /**
     * 上报检测到进程死亡事件
     * 记录进程ID和检测时间等关键信息
     *
     * @param buildCommonMap 包含进程死亡检测相关信息的键值对映射
     * 主要包含：traceId、bizNode、payReqId、currentProcessId、savedProcessId、processCheckTime等
     */
    fun traceProcessDeathDetected(buildCommonMap: Map<String, String>) {
        try {
            val autoTrace = AutoTrace.get()
            // 提取进程死亡检测相关参数，包括进程ID、检测时间等关键信息
            val traceId = buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: ""
            val bizNode = buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: ""
            val payReqId = buildCommonMap["payReqId"] ?: ""
            // Process ids and the check time arrive as strings, so the caller decides how they are
            // formatted. Any that are absent upload as "".
            val currentProcessId = buildCommonMap["currentProcessId"] ?: ""
            val savedProcessId = buildCommonMap["savedProcessId"] ?: ""
            val processCheckTime = buildCommonMap["processCheckTime"] ?: ""
            val bizResult = buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: ""
            val bizCode = buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: ""

            // Argument order must follow EventArguments.processDeathDetected, since all eight
            // values are Strings.
            autoTrace.upload(
                EventArguments.processDeathDetected(
                    traceId,
                    bizNode,
                    payReqId,
                    currentProcessId,
                    savedProcessId,
                    processCheckTime,
                    bizResult,
                    bizCode,
                )
            )
        } catch (e: Exception) {
            // The exception is logged and swallowed, so the method returns normally even when
            // nothing was uploaded.
            PayLogUtil.logErrorWithTag(
                "PushTraceHelper",
                "traceProcessDeathDetected error: ${e.message}"
            )
        }
    }

    /**
     * 上报进程死亡检查事件
     * 记录检查的基本信息和当前状态
     *
     * @param buildCommonMap 包含进程死亡检查相关信息的键值对映射
     * 主要包含：traceId、bizNode、payReqId、currentProcessId、savedProcessId、isProcessDeath等
     */
    fun traceProcessDeathCheck(buildCommonMap: Map<String, String>) {
        try {
            val autoTrace = AutoTrace.get()
            // 提取进程死亡检查相关参数，包括进程ID、是否进程死亡等关键信息
            val traceId = buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: ""
            val bizNode = buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: ""
            val payReqId = buildCommonMap["payReqId"] ?: ""
            val currentProcessId = buildCommonMap["currentProcessId"] ?: ""
            val savedProcessId = buildCommonMap["savedProcessId"] ?: ""
            // When isProcessDeath is missing, the event carries "0" rather than an empty value.
            val isProcessDeath = buildCommonMap["isProcessDeath"] ?: "0"
            val bizResult = buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: ""
            val bizCode = buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: ""

            // This event carries isProcessDeath where the detected event carries processCheckTime.
            // Both read the same currentProcessId and savedProcessId keys, so one map can feed
            // both methods.
            autoTrace.upload(
                EventArguments.processDeathCheck(
                    traceId,
                    bizNode,
                    payReqId,
                    currentProcessId,
                    savedProcessId,
                    isProcessDeath,
                    bizResult,
                    bizCode,
                )
            )
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(
                "PushTraceHelper",
                "traceProcessDeathCheck error: ${e.message}"
            )
        }
    }

    /**
     * 上报MMKV恢复开始事件
     * 记录恢复操作的基本信息
     *
     * @param buildCommonMap 包含MMKV恢复开始相关信息的键值对映射
     * 主要包含：traceId、bizNode、payReqId、preToken、bizResult、bizCode
     */
    fun traceMmkvRecoveryStart(buildCommonMap: Map<String, String>) {
        try {
            // AutoTrace is obtained inside the try, so a failure to get it is logged like any
            // other error.
            val autoTrace = AutoTrace.get()
            // 提取MMKV恢复开始相关参数
            val traceId = buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: ""
            val bizNode = buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: ""
            val payReqId = buildCommonMap["payReqId"] ?: ""
            val preToken = buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: ""
            val bizResult = buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: ""
            val bizCode = buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: ""

            // The start event takes only the shared fields and preToken, and reads no
            // recovery-specific keys.
            autoTrace.upload(
                EventArguments.mmkvRecoveryStart(
                    traceId,
                    bizNode,
                    payReqId,
                    preToken,
                    bizResult,
                    bizCode,
                )
            )
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(
                "PushTraceHelper",
                "traceMmkvRecoveryStart error: ${e.message}"
            )
        }
    }

    /**
     * 上报MMKV恢复成功事件
     * 记录恢复结果和数据信息
     *
     * @param buildCommonMap 包含MMKV恢复成功相关信息的键值对映射
     * 主要包含：traceId、bizNode、payReqId、preToken、hasData、recoveryTime、recoveryResult等
     */
    fun traceMmkvRecoverySuccess(buildCommonMap: Map<String, String>) {
        try {
            val autoTrace = AutoTrace.get()
            // 提取MMKV恢复成功相关参数，包括是否有数据、恢复时间、恢复结果等关键信息
            val traceId = buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: ""
            val bizNode = buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: ""
            val payReqId = buildCommonMap["payReqId"] ?: ""
            val preToken = buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: ""
            // hasData defaults to "0", while recoveryTime and recoveryResult default to "" when
            // absent.
            val hasData = buildCommonMap["hasData"] ?: "0"
            val recoveryTime = buildCommonMap["recoveryTime"] ?: ""
            val recoveryResult = buildCommonMap["recoveryResult"] ?: ""
            val bizResult = buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: ""
            val bizCode = buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: ""

            // Nine positional String arguments; the order must follow
            // EventArguments.mmkvRecoverySuccess.
            autoTrace.upload(
                EventArguments.mmkvRecoverySuccess(
                    traceId,
                    bizNode,
                    payReqId,
                    preToken,
                    hasData,
                    recoveryTime,
                    recoveryResult,
                    bizResult,
                    bizCode,
                )
            )
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(
                "PushTraceHelper",
                "traceMmkvRecoverySuccess error: ${e.message}"
            )
        }
    }

    /**
     * 上报MMKV恢复失败事件
     * 记录失败原因和相关信息
     *
     * @param buildCommonMap 包含MMKV恢复失败相关信息的键值对映射
     * 主要包含：traceId、bizNode、payReqId、preToken、hasData、recoveryTime、recoveryReason等
     */
    fun traceMmkvRecoveryFail(buildCommonMap: Map<String, String>) {
        try {
            val autoTrace = AutoTrace.get()
            // 提取MMKV恢复失败相关参数，包括是否有数据、恢复时间、失败原因等关键信息
            val traceId = buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: ""
            val bizNode = buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: ""
            val payReqId = buildCommonMap["payReqId"] ?: ""
            val preToken = buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: ""
            val hasData = buildCommonMap["hasData"] ?: "0"
            val recoveryTime = buildCommonMap["recoveryTime"] ?: ""
            // The failure event reads "recoveryReason", while the success event reads
            // "recoveryResult". A map built for success therefore uploads an empty reason here.
            val recoveryReason = buildCommonMap["recoveryReason"] ?: ""
            val bizResult = buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: ""
            val bizCode = buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: ""
            // Only the failure event reads the BizKeyType error-message key, which brings it to
            // ten fields.
            val bizErrorMsg = buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: ""

            // Ten positional String arguments; the order must follow
            // EventArguments.mmkvRecoveryFail.
            autoTrace.upload(
                EventArguments.mmkvRecoveryFail(
                    traceId,
                    bizNode,
                    payReqId,
                    preToken,
                    hasData,
                    recoveryTime,
                    recoveryReason,
                    bizResult,
                    bizCode,
                    bizErrorMsg,
                )
            )
        } catch (e: Exception) {
            // The message names this method, which is how log lines from the six trace methods are
            // told apart under the shared tag.
            PayLogUtil.logErrorWithTag(
                "PushTraceHelper",
                "traceMmkvRecoveryFail error: ${e.message}"
            )
        }
    }
}
