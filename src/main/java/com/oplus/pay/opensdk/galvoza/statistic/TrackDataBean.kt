/*
 * Parses task tracking identifiers from JSON, mapping snake_case keys such as trace_id onto
 * nullable properties. The companion's single shared Gson instance turns a string into this bean
 * and returns null for null, blank or malformed input.
 */
package com.oplus.pay.opensdk.galvoza.statistic

import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.oplus.pay.opensdk.statistic.helper.StatisticLogger

/**
 * Keeps the class and its field names through shrinking, so Gson's reflection-based mapping still
 * finds them.
 */
@Keep
data class TrackDataBean(

    /**
     * traceId
     */
    @SerializedName("trace_id")
    val traceId: String?,

    /**
     * stRequestId
     */
    @SerializedName("st_request_id")
    val stRequestId: String?,

    /**
     * appId
     */
    @SerializedName("app_id")
    val appId: String?,

    /**
     * taskType
     */
    @SerializedName("task_type")
    val taskType: String?,

    /**
     * taskId
     */
    @SerializedName("task_id")
    val taskId: String?,
) {
    companion object {
        private val gson = Gson()

        /**
         * 将传入的字符串解析为 TrackDataBean 对象
         *
         * @param jsonString 包含轨迹数据的 JSON 字符串
         * @return 解析成功返回 TrackDataBean 对象，失败返回 null
         */
        fun parse(jsonString: String?): TrackDataBean? {
            // Null or whitespace-only input such as "  " returns null before Gson is called.
            if (jsonString.isNullOrBlank()) return null
            return try {
                gson.fromJson(jsonString, TrackDataBean::class.java)
            } catch (e: Exception) {
                // Parse failures are logged and swallowed, so callers only ever see null.
                StatisticLogger.error("Failed to parse TrackDataBean. Error: ${e.message}")
                null
            }
        }
    }
}
