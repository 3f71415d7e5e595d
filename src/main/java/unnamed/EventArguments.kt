/*
 * Builds the parameter maps for event-tracking records, with one factory per event. Each factory
 * fills a new HashMap and sets four identifier keys: method_id, categoryId, log_tag and event_id.
 * It then copies every caller argument under a key named after that parameter. All factories
 * except receiveMspBroadcast finish by adding the fixed report and dcs_upload markers. Each result
 * is wrapped in Collections.unmodifiableMap, and no call shares state with another. Because of
 * @JvmStatic, Java callers can use the factories as plain static methods.
 */
package unnamed

import java.util.Collections
import java.util.HashMap

object EventArguments {
    /**
     * 收到MSP广播的埋点参数
     */
    @JvmStatic
    fun receiveMspBroadcast(reason: String): Map<String, String> {
        // Both method_id and event_id receive ORIGIN_FOR_EVENT_ID, and both categoryId and log_tag
        // receive ORIGIN_FOR_COMMON_LOG_TAG. The map ends with reason, giving five entries. Unlike
        // the other factories, it has no report or dcs_upload key.
        val map: MutableMap<String, String> = HashMap()
        map["method_id"] = ORIGIN_FOR_EVENT_ID 
        map["categoryId"] = ORIGIN_FOR_COMMON_LOG_TAG
        map["log_tag"] = ORIGIN_FOR_COMMON_LOG_TAG
        map["event_id"] = ORIGIN_FOR_EVENT_ID
        map["reason"] = reason
        // The wrapper is the only reference to the map that leaves this method, so the result
        // cannot change after it is returned. Calling put or remove on it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableMap(map)
    }

    /**
     * These are const vals, which the compiler inlines, so they can be declared below the code
     * that uses them.
     */
    private const val ORIGIN_FOR_EVENT_ID = "event_id_receive_msp_broadcast"
    /**
     * Every category constant in this object has this same value, so all seven factories report
     * under one category. They are separate constants, though, so changing one does not change the
     * others.
     */
    private const val ORIGIN_FOR_COMMON_LOG_TAG = "2015101"
    /**
     * Produces 16 entries, the largest map here. Every parameter is a non-null String, so values
     * such as hasData and recoveryTime must be formatted as text by the caller, and the map never
     * holds null values.
     */
    @JvmStatic
    fun mmkvRecoveryFail(
        traceId: String,
        bizNode: String,
        payReqId: String,
        prePayToken: String,
        hasData: String,
        recoveryTime: String,
        recoveryReason: String,
        bizResult: String,
        bizCode: String,
        bizErrorMsg: String
    ): Map<String, String> {
        val map: MutableMap<String, String> = HashMap()
        // method_id comes from the constant "event_mmkv_recovery_fail", while event_id uses the
        // literal "event_id_mmkv_recovery_fail". The two keys therefore carry different strings
        // for the same event.
        map["method_id"] = ORIGIN_FOR_EVENT_ID_MMKV_RECOVERY_FAIL
        map["categoryId"] = ORIGIN_FOR_COMMON_LOG_TAG_MMKV_RECOVERY_FAIL
        map["log_tag"] = ORIGIN_FOR_COMMON_LOG_TAG_MMKV_RECOVERY_FAIL
        map["event_id"] = "event_id_mmkv_recovery_fail"
        map["traceId"] = traceId
        map["bizNode"] = bizNode
        map["payReqId"] = payReqId
        map["prePayToken"] = prePayToken
        map["hasData"] = hasData
        map["recoveryTime"] = recoveryTime
        map["recoveryReason"] = recoveryReason
        map["bizResult"] = bizResult
        map["bizCode"] = bizCode
        map["bizErrorMsg"] = bizErrorMsg
        // The same two fixed markers end every map except the one built by receiveMspBroadcast.
        map["report"] = MARKING_FOR_DATA_CENTER_BI_LOG_BUTTON
        map["dcs_upload"] = MARKING_FOR_DCS_UPLOAD
        return Collections.unmodifiableMap(map)
    }

    /**
     * This is a subset of mmkvRecoveryFail, without hasData, recoveryTime, recoveryReason and
     * bizErrorMsg, giving 12 entries.
     */
    @JvmStatic
    fun mmkvRecoveryStart(
        traceId: String,
        bizNode: String,
        payReqId: String,
        prePayToken: String,
        bizResult: String,
        bizCode: String
    ): Map<String, String> {
        val map: MutableMap<String, String> = HashMap()
        map["method_id"] = ORIGIN_FOR_EVENT_ID_MMKV_RECOVERY_START
        map["categoryId"] = ORIGIN_FOR_COMMON_LOG_TAG_MMKV_RECOVERY_START
        map["log_tag"] = ORIGIN_FOR_COMMON_LOG_TAG_MMKV_RECOVERY_START
        map["event_id"] = "event_id_mmkv_recovery_start"
        map["traceId"] = traceId
        map["bizNode"] = bizNode
        map["payReqId"] = payReqId
        map["prePayToken"] = prePayToken
        map["bizResult"] = bizResult
        map["bizCode"] = bizCode
        map["report"] = MARKING_FOR_DATA_CENTER_BI_LOG_BUTTON
        map["dcs_upload"] = MARKING_FOR_DCS_UPLOAD
        return Collections.unmodifiableMap(map)
    }

    /**
     * This follows mmkvRecoveryFail but uses recoveryResult in place of recoveryReason and drops
     * bizErrorMsg, giving 15 entries.
     */
    @JvmStatic
    fun mmkvRecoverySuccess(
        traceId: String,
        bizNode: String,
        payReqId: String,
        prePayToken: String,
        hasData: String,
        recoveryTime: String,
        recoveryResult: String,
        bizResult: String,
        bizCode: String
    ): Map<String, String> {
        val map: MutableMap<String, String> = HashMap()
        map["method_id"] = ORIGIN_FOR_EVENT_ID_MMKV_RECOVERY_SUCCESS
        map["categoryId"] = ORIGIN_FOR_COMMON_LOG_TAG_MMKV_RECOVERY_SUCCESS
        map["log_tag"] = ORIGIN_FOR_COMMON_LOG_TAG_MMKV_RECOVERY_SUCCESS
        map["event_id"] = "event_id_mmkv_recovery_success"
        map["traceId"] = traceId
        map["bizNode"] = bizNode
        map["payReqId"] = payReqId
        map["prePayToken"] = prePayToken
        map["hasData"] = hasData
        map["recoveryTime"] = recoveryTime
        map["recoveryResult"] = recoveryResult
        map["bizResult"] = bizResult
        map["bizCode"] = bizCode
        map["report"] = MARKING_FOR_DATA_CENTER_BI_LOG_BUTTON
        map["dcs_upload"] = MARKING_FOR_DCS_UPLOAD
        return Collections.unmodifiableMap(map)
    }

    /**
     * This has no prePayToken. It records both process ids and isProcessDeath as strings chosen by
     * the caller, giving 14 entries.
     */
    @JvmStatic
    fun processDeathCheck(
        traceId: String,
        bizNode: String,
        payReqId: String,
        currentProcessId: String,
        savedProcessId: String,
        isProcessDeath: String,
        bizResult: String,
        bizCode: String
    ): Map<String, String> {
        val map: MutableMap<String, String> = HashMap()
        map["method_id"] = ORIGIN_FOR_EVENT_ID_PROCESS_DEATH_CHECK
        map["categoryId"] = ORIGIN_FOR_COMMON_LOG_TAG_PROCESS_DEATH_CHECK
        map["log_tag"] = ORIGIN_FOR_COMMON_LOG_TAG_PROCESS_DEATH_CHECK
        map["event_id"] = "event_id_process_death_check"
        map["traceId"] = traceId
        map["bizNode"] = bizNode
        map["payReqId"] = payReqId
        map["currentProcessId"] = currentProcessId
        map["savedProcessId"] = savedProcessId
        map["isProcessDeath"] = isProcessDeath
        map["bizResult"] = bizResult
        map["bizCode"] = bizCode
        map["report"] = MARKING_FOR_DATA_CENTER_BI_LOG_BUTTON
        map["dcs_upload"] = MARKING_FOR_DCS_UPLOAD
        return Collections.unmodifiableMap(map)
    }

    /**
     * This has the same shape as processDeathCheck, with processCheckTime in place of
     * isProcessDeath, so it also has 14 entries.
     */
    @JvmStatic
    fun processDeathDetected(
        traceId: String,
        bizNode: String,
        payReqId: String,
        currentProcessId: String,
        savedProcessId: String,
        processCheckTime: String,
        bizResult: String,
        bizCode: String
    ): Map<String, String> {
        val map: MutableMap<String, String> = HashMap()
        map["method_id"] = ORIGIN_FOR_EVENT_ID_PROCESS_DEATH_DETECTED
        map["categoryId"] = ORIGIN_FOR_COMMON_LOG_TAG_PROCESS_DEATH_DETECTED
        map["log_tag"] = ORIGIN_FOR_COMMON_LOG_TAG_PROCESS_DEATH_DETECTED
        map["event_id"] = "event_id_process_death_detected"
        map["traceId"] = traceId
        map["bizNode"] = bizNode
        map["payReqId"] = payReqId
        map["currentProcessId"] = currentProcessId
        map["savedProcessId"] = savedProcessId
        map["processCheckTime"] = processCheckTime
        map["bizResult"] = bizResult
        map["bizCode"] = bizCode
        map["report"] = MARKING_FOR_DATA_CENTER_BI_LOG_BUTTON
        map["dcs_upload"] = MARKING_FOR_DCS_UPLOAD
        return Collections.unmodifiableMap(map)
    }

    /**
     * This keeps prePayToken and adds pushAction and isActionMatch as strings, giving 14 entries.
     */
    @JvmStatic
    fun pushReceived(
        traceId: String,
        bizNode: String,
        payReqId: String,
        prePayToken: String,
        pushAction: String,
        isActionMatch: String,
        bizResult: String,
        bizCode: String
    ): Map<String, String> {
        val map: MutableMap<String, String> = HashMap()
        map["method_id"] = ORIGIN_FOR_EVENT_ID_PUSH_RECEIVED
        map["categoryId"] = ORIGIN_FOR_COMMON_LOG_TAG_PUSH_RECEIVED
        map["log_tag"] = ORIGIN_FOR_COMMON_LOG_TAG_PUSH_RECEIVED
        map["event_id"] = "event_id_push_received"
        map["traceId"] = traceId
        map["bizNode"] = bizNode
        map["payReqId"] = payReqId
        map["prePayToken"] = prePayToken
        map["pushAction"] = pushAction
        map["isActionMatch"] = isActionMatch
        map["bizResult"] = bizResult
        map["bizCode"] = bizCode
        map["report"] = MARKING_FOR_DATA_CENTER_BI_LOG_BUTTON
        map["dcs_upload"] = MARKING_FOR_DCS_UPLOAD
        return Collections.unmodifiableMap(map)
    }

    /**
     * Each method_id value below drops the "id_" found in the matching event_id literal. For
     * example, process death check pairs "event_process_death_check" with
     * "event_id_process_death_check".
     */
    private const val ORIGIN_FOR_EVENT_ID_MMKV_RECOVERY_FAIL = "event_mmkv_recovery_fail"
    private const val ORIGIN_FOR_COMMON_LOG_TAG_MMKV_RECOVERY_FAIL = "2015101"
    private const val ORIGIN_FOR_EVENT_ID_MMKV_RECOVERY_START = "event_mmkv_recovery_start"
    private const val ORIGIN_FOR_COMMON_LOG_TAG_MMKV_RECOVERY_START = "2015101"
    private const val ORIGIN_FOR_EVENT_ID_MMKV_RECOVERY_SUCCESS = "event_mmkv_recovery_success"
    private const val ORIGIN_FOR_COMMON_LOG_TAG_MMKV_RECOVERY_SUCCESS = "2015101"
    private const val ORIGIN_FOR_EVENT_ID_PROCESS_DEATH_CHECK = "event_process_death_check"
    private const val ORIGIN_FOR_COMMON_LOG_TAG_PROCESS_DEATH_CHECK = "2015101"
    private const val ORIGIN_FOR_EVENT_ID_PROCESS_DEATH_DETECTED = "event_process_death_detected"
    private const val ORIGIN_FOR_COMMON_LOG_TAG_PROCESS_DEATH_DETECTED = "2015101"
    private const val ORIGIN_FOR_EVENT_ID_PUSH_RECEIVED = "event_push_received"
    private const val ORIGIN_FOR_COMMON_LOG_TAG_PUSH_RECEIVED = "2015101"
    /**
     * The report and dcs_upload values shared by the six factories that add those keys.
     */
    private const val MARKING_FOR_DATA_CENTER_BI_LOG_BUTTON = "DCSPR"
    private const val MARKING_FOR_DCS_UPLOAD = "enable"
}
