/*
 * Stores a payment's outcome parameters in a local preference cache so they can be read back after
 * the process is recycled, and removes them once they are no longer needed. savePaymentData builds
 * a BizExt from PaymentRequestInfo and the screen, amount and pay-type values, wraps it in an
 * OutcomesParam, serializes it and writes it to the "query_order_prefs" store. getSavedPaymentData
 * reads the same key and deserializes it, and clearPaymentData removes it. Every outcome, whether
 * success, failure or exception, goes to a report method. That method builds a map of trace fields
 * and passes it to an upload method, which unpacks the map into a ResultReportBuilder report and
 * sends it through AutoTrace.
 */
package app.payment

import android.text.TextUtils
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.biz.OrderType
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.monitor.api.model.BizKeyType
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelResultStatusCodes
import com.oplus.pay.monitor.api.model.TransactionConfirmationStatusCodes
import com.oplus.pay.outcomes.OutcomesParam
import com.platform.usercenter.trace.rumtime.AutoTrace
import org.json.JSONObject
import pay.storage.CacheHelper
import paymentresult.ResultReportBuilder
import up.TradeTraceIdHelper

/**
 * 进程回收相关的工具类
 */
object ProcessRecoveryHelper {
    private const val TAG = "ProcessRecoveryHelper"

    /**
     * The one key that save, load and clear all use, always paired with the store name
     * "query_order_prefs". That store name is written out separately in each of the three methods,
     * so changing it in one place only would leave the others reading or clearing a different
     * store.
     */
    private const val CACHE_DATA_KEY = "pay_cache_data_key"

    /**
     * 保存支付数据到本地缓存
     */
    @JvmStatic
    fun savePaymentData(
        result: String,
        payType: String,
        appPackage: String,
        payOrder: String,
        payRequest: PaymentRequestInfo,
        screenType: String,
        actualAmount: String,
        defaultPayType: String?
    ) {
        // Only payReqId and contractCode are read from result, and only for logging; the stored
        // record is built from the other parameters. Any exception raised in the try below,
        // including malformed JSON in result, is caught and reported as a save failure, so this
        // method never throws to its caller.
        PayLogUtil.logInfoWithTag(TAG, "savePaymentData: start saving payment data")
        PayLogUtil.logDebugWithTag(
            TAG,
            "savePaymentData: payType=$payType, appPackage=$appPackage, payOrder=$payOrder"
        )
        PayLogUtil.logDebugWithTag(
            TAG,
            "savePaymentData: screenType=$screenType, actualAmount=$actualAmount, defaultPayType=$defaultPayType"
        )

        try {
            // 解析传递的result JSON
            PayLogUtil.logDebugWithTag(TAG, "savePaymentData: parsing result JSON: ${result.take(100)}...")
            // JSONObject throws if result is not a JSON object, and that exception skips the whole
            // save and lands in the catch below.
            val jsonObject = JSONObject(result)

            // 提取关键信息
            val payReqId = jsonObject.optString("payReqId")
            // optString returns an empty string for an absent key, so missing fields do not fail
            // here.
            val contractCode = jsonObject.optString("contractCode")
            PayLogUtil.logInfoWithTag(
                TAG,
                "savePaymentData: extracted payReqId=$payReqId, contractCode=$contractCode"
            )

            // 构建BizExt
            PayLogUtil.logDebugWithTag(TAG, "savePaymentData: building BizExt with payRequest data")
            PayLogUtil.logInfoWithTag(
                TAG,
                "savePaymentData: payRequest details - countryCode=${payRequest.countryCode}, partnerId=${payRequest.partnerId}, partnerOrder=${payRequest.partnerOrder}"
            )
            // Null request fields mostly become "", and a null defaultPayType becomes "unknown".
            // isLogin is "1" only when token is non-empty, because TextUtils.isEmpty treats null
            // and "" alike: token null gives "0", token "abc" gives "1". productName, packageName,
            // payId and attach pass through unchanged, while pkgNameByBusiness takes packageName
            // with a "" fallback. contractType, isFastPay and channelName are fixed values here.
            val bizExt = BizExt(
                countryCode = payRequest.countryCode ?: "",
                partnerCode = payRequest.partnerId ?: "",
                partnerOrder = payRequest.partnerOrder ?: "",
                screenType = screenType,
                processToken = payRequest.processToken ?: "",
                source = payRequest.source ?: "",
                actualAmount = actualAmount,
                productName = payRequest.productName,
                contractType = OrderType.PAYMENT,
                prePayToken = payRequest.prePayToken ?: "",
                currency = payRequest.currencyCode ?: "",
                appPackage = payRequest.packageName,
                isFastPay = false,
                defaultPayType = defaultPayType ?: "unknown",
                schemePackageName = payRequest.schemePackageName ?: "",
                isLogin = if (TextUtils.isEmpty(payRequest.token)) "0" else "1",
                pkgNameByBusiness = payRequest.packageName ?: "",
                mPayId = payRequest.payId,
                dcsUpload = payRequest.attach,
                channelName = "",
                userName = payRequest.userName ?: "",
            ).also {
                PayLogUtil.logDebugWithTag(
                    TAG,
                    "savePaymentData: BizExt created successfully with processToken=${it.processToken}"
                )
            }

            // 创建 OutcomesParam 对象
            val outcomesParam = OutcomesParam(
                channelId = payType,
                appPackage = appPackage,
                payOrder = payOrder,
                bizExt = bizExt
            ).also {
                PayLogUtil.logDebugWithTag(
                    TAG,
                    "savePaymentData: OutcomesParam created with channelId=$payType"
                )
            }

            // 序列化并保存到本地缓存
            PayLogUtil.logInfoWithTag(TAG, "savePaymentData: preparing to save with cacheKey=$CACHE_DATA_KEY")
            // The string written here must be readable by OutcomesParam.fromJson in
            // getSavedPaymentData, or recovery will report a deserialization failure.
            val jsonData = outcomesParam.toJson()
            PayLogUtil.logInfoWithTag(TAG, "savePaymentData: serialized data length=${jsonData.length}")

            val cacheHelper = CacheHelper.open("query_order_prefs")
            // The return value of putString is only tested against null; its contents are not
            // inspected.
            val saveResult = cacheHelper.putString(CACHE_DATA_KEY, jsonData)

            // There are three outcomes. A non-null result whose key reads back non-empty reports
            // CODE_02_002_0005. A non-null result that reads back null or empty reports
            // CODE_02_002_0006. A null result also reports CODE_02_002_0006, without re-reading.
            if (saveResult != null) {
                PayLogUtil.logInfoWithTag(
                    TAG,
                    "savePaymentData: successfully saved data for, cacheKey=$CACHE_DATA_KEY"
                )
                PayLogUtil.logDebugWithTag(
                    TAG,
                    "savePaymentData: saved data preview: ${jsonData.take(200)}..."
                )

                // 验证保存是否成功
                val verifyData = cacheHelper.getString(CACHE_DATA_KEY, null)
                // The read-back default is null, so a missing key gives null; the safe call
                // compared with true treats both null and "" as a failed save.
                if (verifyData?.isNotEmpty() == true) {
                    reportSaveResult(
                        "true",
                        "success",
                        payRequest.processToken ?: "",
                        TransactionConfirmationStatusCodes.CODE_02_002_0005
                    )
                    PayLogUtil.logDebugWithTag(
                        TAG,
                        "savePaymentData: save verification successful, data exists in cache"
                    )
                } else {
                    reportSaveResult(
                        "false",
                        "data not found in cache",
                        payRequest.processToken ?: "",
                        TransactionConfirmationStatusCodes.CODE_02_002_0006
                    )
                    PayLogUtil.logWarnWithTag(
                        TAG,
                        "savePaymentData: save verification failed, data not found in cache"
                    )
                }
            } else {
                reportSaveResult(
                    "false",
                    "saveResult null",
                    payRequest.processToken ?: "",
                    TransactionConfirmationStatusCodes.CODE_02_002_0006
                )
                PayLogUtil.logErrorWithTag(
                    TAG,
                    "savePaymentData: save operation returned null, data may not be saved"
                )
            }

        } catch (e: Exception) {
            // If the exception has no message, toString on the null message yields the text
            // "null", which is then sent as the reason.
            val failReason = e.message.toString()
            reportSaveResult(
                "false",
                failReason,
                payRequest.processToken ?: "",
                TransactionConfirmationStatusCodes.CODE_02_002_0006
            )
            PayLogUtil.logErrorWithTag(TAG, "savePaymentData failed: ${e.message}")
            PayLogUtil.logErrorWithTag(TAG, "savePaymentData exception details: $e")
        }
    }

    /**
     * Builds the save report map. BizResult is SUCCESS on every call, failures included; the real
     * outcome travels in result, reason and the status code with its description. The trace id
     * falls back to "empty" when none is available.
     */
    private fun reportSaveResult(
        result: String,
        reason: String,
        processToken: String,
        contentCodes: TransactionConfirmationStatusCodes
    ) {
        val bizResult = BizResult.SUCCESS
        val tradeTraceId = TradeTraceIdHelper.getTradeTraceId() ?: "empty"
        val reportParam = mutableMapOf<String, String>()
        reportParam[BizKeyType.KEY_TRACE_ID.value] = tradeTraceId
        reportParam[BizKeyType.KEY_BIZ_NODE.value] = BizNode.TRANSACTION_RESULT.value
        reportParam[BizKeyType.KEY_BIZ_RESULT.value] = bizResult.value
        reportParam[BizKeyType.KEY_BIZ_CODE.value] = contentCodes.statusCode
        reportParam["result"] = result
        reportParam["reason"] = reason
        reportParam[BizKeyType.KEY_TOKEN.value] = processToken
        reportParam[BizKeyType.KEY_BIZ_ERROR_MSG.value] = contentCodes.desc

        uploadSaveTrace(reportParam)
    }

    /**
     * Same map shape as reportSaveResult, but it takes ChannelResultStatusCodes and hands the map
     * to uploadLoadTrace.
     */
    private fun reportLoadResult(
        result: String,
        reason: String,
        processToken: String,
        contentCodes: ChannelResultStatusCodes
    ) {
        val bizResult = BizResult.SUCCESS
        val tradeTraceId = TradeTraceIdHelper.getTradeTraceId() ?: "empty"
        val reportParam = mutableMapOf<String, String>()
        reportParam[BizKeyType.KEY_TRACE_ID.value] = tradeTraceId
        reportParam[BizKeyType.KEY_BIZ_NODE.value] = BizNode.TRANSACTION_RESULT.value
        reportParam[BizKeyType.KEY_BIZ_RESULT.value] = bizResult.value
        reportParam[BizKeyType.KEY_BIZ_CODE.value] = contentCodes.statusCode
        reportParam["result"] = result
        reportParam["reason"] = reason
        reportParam[BizKeyType.KEY_TOKEN.value] = processToken
        reportParam[BizKeyType.KEY_BIZ_ERROR_MSG.value] = contentCodes.desc

        uploadLoadTrace(reportParam)
    }

    /**
     * 从本地缓存加载支付数据
     * @return 反序列化的 OutcomesParam 对象，如果不存在或解析失败则返回 null
     */
    @JvmStatic
    fun getSavedPaymentData(): OutcomesParam? {
        PayLogUtil.logInfoWithTag(TAG, "getSavedPaymentData: start retrieving payment data")
        // Declared outside the try so the outer catch can still report the token if one was read
        // before an exception; it stays "" until deserialization returns a record.
        var processToken = ""
        return try {
            PayLogUtil.logDebugWithTag(
                TAG,
                "getSavedPaymentData: querying cache with cacheKey=$CACHE_DATA_KEY"
            )
            val cacheHelper = CacheHelper.open("query_order_prefs")
            // The default is "", so a missing key gives an empty string rather than null. The else
            // branch then uses contains to tell a missing key apart from a stored empty value.
            val jsonData = cacheHelper.getString(CACHE_DATA_KEY, "")
            if (jsonData?.isNotEmpty() == true) {
                PayLogUtil.logInfoWithTag(
                    TAG,
                    "getSavedPaymentData: found cached data for key=$CACHE_DATA_KEY, data length=${jsonData.length}"
                )
                PayLogUtil.logInfoWithTag(
                    TAG,
                    "getSavedPaymentData: cached data preview: ${jsonData.take(200)}..."
                )

                // This inner try keeps deserialization failures, reported with result
                // "deserializationException", apart from failures opening or reading the cache,
                // which reach the outer catch with result "exception".
                try {
                    val outcomesParam = OutcomesParam.fromJson(jsonData)
                    // The token comes from the restored bizExt, so later load reports for this
                    // record carry the same token that was saved.
                    processToken = outcomesParam?.bizExt?.processToken ?: ""
                    if (outcomesParam != null) {
                        reportLoadResult("true", "success", processToken, ChannelResultStatusCodes.CODE_04_000_0014)
                        PayLogUtil.logDebugWithTag(
                            TAG,
                            "getSavedPaymentData: OutcomesParam details - channelId=${outcomesParam.channelId}, appPackage=${outcomesParam.appPackage}, payOrder=${outcomesParam.payOrder}"
                        )
                        PayLogUtil.logInfoWithTag(
                            TAG,
                            "getSavedPaymentData: BizExt details - processToken=${outcomesParam.bizExt.processToken}, partnerOrder=${outcomesParam.bizExt.partnerOrder}"
                        )
                    } else {
                        // A null from fromJson is reported with an empty token, because no record
                        // was restored to take one from.
                        reportLoadResult("false", "result null", "", ChannelResultStatusCodes.CODE_04_000_0015)
                        PayLogUtil.logWarnWithTag(
                            TAG,
                            "getSavedPaymentData: deserialization returned null for key=$CACHE_DATA_KEY"
                        )
                    }
                    // This is the value of the try expression and so of the method: the restored
                    // record, or null when fromJson returned null.
                    outcomesParam
                } catch (e: Exception) {
                    val failReason = e.message.toString()
                    reportLoadResult("deserializationException", failReason, processToken, ChannelResultStatusCodes.CODE_04_000_0015)
                    PayLogUtil.logErrorWithTag(
                        TAG,
                        "getSavedPaymentData: problematic JSON data: $jsonData"
                    )
                    null
                }
            } else {
                PayLogUtil.logDebugWithTag(
                    TAG,
                    "getSavedPaymentData: no cached data found for key=$CACHE_DATA_KEY, cacheKey=$CACHE_DATA_KEY"
                )
                // The reason becomes "jsonData null_true" when the key is present but its value is
                // empty, and "jsonData null_false" when the key is absent.
                val keyExists = cacheHelper.contains(CACHE_DATA_KEY)
                if (keyExists) {
                    PayLogUtil.logWarnWithTag(
                        TAG,
                        "getSavedPaymentData: cache key exists but data is empty for key=$CACHE_DATA_KEY"
                    )
                } else {
                    PayLogUtil.logDebugWithTag(
                        TAG,
                        "getSavedPaymentData: cache key does not exist for key=$CACHE_DATA_KEY"
                    )
                }
                reportLoadResult(
                    "false",
                    "jsonData null_${keyExists}",
                    "",
                    ChannelResultStatusCodes.CODE_04_000_0015
                )
                null
            }
        } catch (e: Exception) {
            // It catches errors from opening or reading the cache; processToken is still "" on
            // this path unless deserialization had already set it.
            reportLoadResult("exception", e.message.toString(), processToken, ChannelResultStatusCodes.CODE_04_000_0015)
            PayLogUtil.logErrorWithTag(TAG, "getSavedPaymentData failed ${e.message}")
            null
        }
    }

    /**
     * 清除已保存的支付数据
     */
    @JvmStatic
    fun clearPaymentData(processToken: String) {
        // processToken is used only in the reports and does not pick which entry to remove; the
        // fixed key is cleared whatever token is passed. Each normal call sends two clear reports,
        // one from the existsAfter check and one from the removeResult check. For example, a
        // present key that is removed, with remove returning non-null, yields "clear success" with
        // 0007 followed by "true" with 0007.
        PayLogUtil.logInfoWithTag(TAG, "clearSavedPaymentData: start clearing payment data")
        try {
            PayLogUtil.logDebugWithTag(
                TAG,
                "clearSavedPaymentData: clearing cache with cacheKey=$CACHE_DATA_KEY"
            )
            val cacheHelper = CacheHelper.open("query_order_prefs")
            // existsBefore only feeds logs and the reason text. Clearing a key that was never
            // there still reports success, because success is judged only by its absence
            // afterwards.
            val existsBefore = cacheHelper.contains(CACHE_DATA_KEY)
            PayLogUtil.logDebugWithTag(
                TAG,
                "clearSavedPaymentData: data exists before clear: $existsBefore"
            )

            // The stored value is read here only to log its length before deletion.
            if (existsBefore) {
                // 获取删除前的数据大小用于日志
                val existingData = cacheHelper.getString(CACHE_DATA_KEY, "")
                PayLogUtil.logInfoWithTag(
                    TAG,
                    "clearSavedPaymentData: data to be deleted length=${existingData?.length ?: 0}"
                )
            }

            // As with putString, only whether this is null matters later; its contents are not
            // inspected.
            val removeResult = cacheHelper.remove(CACHE_DATA_KEY)

            // 验证删除是否成功
            val existsAfter = cacheHelper.contains(CACHE_DATA_KEY)
            // For a key that existed and was removed, the reason reads "has
            // existsAfter:false,before:true".
            if (!existsAfter) {
                reportClearResult(
                    "clear success",
                    "has existsAfter:$existsAfter,before:$existsBefore",
                    processToken,
                    TransactionConfirmationStatusCodes.CODE_02_002_0007
                )
                if (existsBefore) {
                    PayLogUtil.logDebugWithTag(
                        TAG,
                        "clearSavedPaymentData: data was present and has been removed"
                    )
                } else {
                    PayLogUtil.logDebugWithTag(
                        TAG,
                        "clearSavedPaymentData: data was not present, clear operation completed"
                    )
                }
            } else {
                reportClearResult(
                    "clear failed",
                    "has existsAfter:$existsAfter,before:$existsBefore",
                    processToken,
                    TransactionConfirmationStatusCodes.CODE_02_002_0008
                )
                PayLogUtil.logWarnWithTag(
                    TAG,
                    "clearSavedPaymentData: clear operation completed but data still exists"
                )
            }

            // This check is independent of the one above, so the two reports can disagree, for
            // example "clear success" followed by "false" when the key is gone but remove returned
            // null.
            if (removeResult != null) {
                reportClearResult(
                    "true",
                    "success, removeResult not null",
                    processToken,
                    TransactionConfirmationStatusCodes.CODE_02_002_0007
                )
                PayLogUtil.logInfoWithTag(
                    TAG,
                    "clearSavedPaymentData: remove operation returned success"
                )
            } else {
                reportClearResult(
                    "false",
                    "failed, removeResult null",
                    processToken,
                    TransactionConfirmationStatusCodes.CODE_02_002_0008
                )
                PayLogUtil.logWarnWithTag(
                    TAG,
                    "clearSavedPaymentData: remove operation returned null"
                )
            }
        } catch (e: Exception) {
            // If the exception occurs after the first report was sent, this "error" report with
            // CODE_02_002_0008 follows it, so a caller may see both.
            reportClearResult(
                "error",
                e.message.toString(),
                processToken,
                TransactionConfirmationStatusCodes.CODE_02_002_0008
            )
            PayLogUtil.logErrorWithTag(TAG, "clearSavedPaymentData exception details: $e")
        }
    }

    /**
     * Same map shape as reportSaveResult with TransactionConfirmationStatusCodes, but it hands the
     * map to uploadClearTrace.
     */
    private fun reportClearResult(
        result: String,
        reason: String,
        processToken: String,
        contentCodes: TransactionConfirmationStatusCodes
    ) {
        val bizResult = BizResult.SUCCESS
        val tradeTraceId = TradeTraceIdHelper.getTradeTraceId() ?: "empty"
        val reportParam = mutableMapOf<String, String>()
        reportParam[BizKeyType.KEY_TRACE_ID.value] = tradeTraceId
        reportParam[BizKeyType.KEY_BIZ_NODE.value] = BizNode.TRANSACTION_RESULT.value
        reportParam[BizKeyType.KEY_BIZ_RESULT.value] = bizResult.value
        reportParam[BizKeyType.KEY_BIZ_CODE.value] = contentCodes.statusCode
        reportParam["result"] = result
        reportParam["reason"] = reason
        reportParam[BizKeyType.KEY_TOKEN.value] = processToken
        reportParam[BizKeyType.KEY_BIZ_ERROR_MSG.value] = contentCodes.desc

        uploadClearTrace(reportParam)
    }


    /**
     * Holds the caller's request fields, all of them nullable. savePaymentData substitutes
     * defaults for most of the nulls when building BizExt, and reads token only to test whether it
     * is empty.
     */
    data class PaymentRequestInfo(
        val countryCode: String?,
        val partnerId: String?,
        val partnerOrder: String?,
        val processToken: String?,
        val source: String?,
        val productName: String?,
        val prePayToken: String?,
        val currencyCode: String?,
        val token: String?,
        val packageName: String?,
        val schemePackageName: String?,
        val payId: String?,
        val attach: String?,
        val userName: String?
    )

    /**
     * Reads the eight fields back out of the map using the same keys the report methods write, and
     * turns any missing key into "". They are passed by position, so their order must match what
     * buildSaveOrderReport expects.
     */
    fun uploadSaveTrace(buildCommonMap: Map<String, String>) {
        AutoTrace.get().upload(
            ResultReportBuilder.buildSaveOrderReport(
                buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                buildCommonMap["result"] ?: "",
                buildCommonMap["reason"] ?: "",
                buildCommonMap[BizKeyType.KEY_TOKEN.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: ""
            )
        )
    }

    /**
     * Mirrors uploadSaveTrace field for field but builds a recovery report, so reportLoadResult
     * maps must use the same keys.
     */
    fun uploadLoadTrace(buildCommonMap: Map<String, String>) {
        AutoTrace.get().upload(
            ResultReportBuilder.buildRecoveryReport(
                buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                buildCommonMap["result"] ?: "",
                buildCommonMap["reason"] ?: "",
                buildCommonMap[BizKeyType.KEY_TOKEN.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: ""
            )
        )
    }

    /**
     * Mirrors uploadSaveTrace but builds a clear-order report. clearPaymentData usually reaches it
     * twice per call, through reportClearResult.
     */
    fun uploadClearTrace(buildCommonMap: Map<String, String>) {
        AutoTrace.get().upload(
            ResultReportBuilder.buildClearOrderReport(
                buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                buildCommonMap["result"] ?: "",
                buildCommonMap["reason"] ?: "",
                buildCommonMap[BizKeyType.KEY_TOKEN.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: ""
            )
        )
    }
}
