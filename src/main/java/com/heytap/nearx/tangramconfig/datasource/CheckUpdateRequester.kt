/*
 * Builds one batch check-update request from device match conditions, device identifiers and the
 * caller's config items, sends it as a gzip form post, and decodes the reply with the response
 * ADAPTER. requestBatchCheckUpdate assembles the body and sets packageName, which
 * sendCheckUpdateRequest then uses for the X-PkgName header and the kit-version check. Every
 * response passes through handleResponse. Success or not-modified clears the error entries in
 * CacheStore. Any other response stores a randomized expiry time, and shouldBlockRequest reads it
 * to skip network calls until it passes.
 */
package com.heytap.nearx.tangramconfig.datasource

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.heytap.mspsdk.core.KitInfoProvider
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.bean.BatchCheckUpdateConfigRequest
import com.heytap.nearx.tangramconfig.bean.BatchCheckUpdateConfigResponse
import com.heytap.nearx.tangramconfig.bean.ByteStringUtils
import com.heytap.nearx.tangramconfig.bean.CheckUpdateConfigItem
import com.heytap.nearx.tangramconfig.bean.CheckUpdateConfigRequest
import com.heytap.nearx.tangramconfig.bean.CommonSystemCondition
import com.heytap.nearx.tangramconfig.bean.SystemCondition
import com.heytap.nearx.tangramconfig.device.DeviceInfo
import com.heytap.nearx.tangramconfig.device.MatchConditions
import com.heytap.nearx.tangramconfig.net.HttpRequest
import com.heytap.nearx.tangramconfig.net.HttpResponse
import com.heytap.nearx.tangramconfig.net.ICloudHttpClient
import com.heytap.nearx.tangramconfig.util.CacheStore
import com.heytap.nearx.tangramconfig.util.CodecUtils
import com.heytap.nearx.tangramconfig.util.toLogJson
import com.heytap.nearx.tangramconfig.util.toLogString
import strategy.StrategyParser
import java.util.Random
import java.util.UUID

class CheckUpdateRequester(
    private val client: ICloudHttpClient,
    private val controller: TangramConfigCtrl,
    private val productId: String,
    private val matchConditions: MatchConditions
) {
    private val logger = controller.getLogger()
    /**
     * Nullable store of device identifiers, so the id fields below are read with ?. and become
     * null when it is absent.
     */
    private val deviceIds = controller.getConfigStore()
    /**
     * Empty until requestBatchCheckUpdate copies the package name from matchConditions just before
     * sending.
     */
    private var packageName = ""
    /**
     * These three error keys are not qualified by productId, unlike intervalParameterKey, so every
     * instance reads and writes the same backoff entries.
     */
    private val errorCacheTimeKey = "error_cache_time"
    private val errorCacheCodeKey = "error_cache_code"
    private val errorCacheMessageKey = "error_cache_message"
    private val intervalParameterKey = "$productId-intervalParameter"

    /**
     * 缓存异常信息并计算到期时间
     */
    private fun cacheErrorInfo(httpCode: Int, errorMessage: String?) {
        val currentTime = System.currentTimeMillis()
        // The backoff limit comes from a strategy string cached under "strategy", and is parsed
        // again on every failure.
        val backoffTime = CacheStore.getString("strategy")
        // 解析缓存的策略得到最大屏蔽时长，解析失败时使用默认值
        val maxBackoffSeconds = if (backoffTime.isNullOrEmpty()) {
            // The fallback of 120 seconds applies both when no strategy is cached and when parsing
            // throws.
            120L // 默认最大屏蔽时长
        } else {
            try {
                StrategyParser.parse(backoffTime).getBackoffTime()
            } catch (e: Exception) {
                120L
            }
        }
        
        // nextInt(max + 1) draws uniformly from 0 to max inclusive, so a 120 s limit yields a
        // block of 0 to 120 seconds.
        val randomBackoffSeconds = Random().nextInt((maxBackoffSeconds + 1).toInt()).toLong()

        logInfo("cacheErrorInfo: randomBackoffTime $randomBackoffSeconds backoffTime $maxBackoffSeconds")

        // Seconds become milliseconds, so a draw of 45 gives an expiry of now + 45000. A draw of 0
        // gives an expiry equal to now, and shouldBlockRequest treats that as already expired.
        val expireTime = currentTime + randomBackoffSeconds * 1000

        // 存储异常信息
        CacheStore.putLong(errorCacheTimeKey, expireTime)
        CacheStore.putString(errorCacheCodeKey, httpCode.toString())
        CacheStore.putString(errorCacheMessageKey, errorMessage ?: "Unknown error")
        logInfo("cacheErrorInfo: 缓存异常信息 - 当前时间: $currentTime, 到期时间: $expireTime, 最大屏蔽时长: ${maxBackoffSeconds}ms, 随机屏蔽时长: ${randomBackoffSeconds}ms, 错误码: $httpCode, 错误信息: $errorMessage")
    }

    /**
     * 处理响应，缓存异常信息或清除缓存
     */
    private fun handleResponse(response: HttpResponse) {
        try {
            when {
                // A not-modified reply counts as healthy here, so it also lifts any active block.
                response.isSuccess() || response.isNotModified() -> {
                    // 请求成功清除所有异常缓存
                    clearErrorCache()
                }
                else -> {
                    // 请求失败缓存异常信息
                    cacheErrorInfo(response.code(), response.message())
                }
            }
        } catch (t: Throwable) {
            // Errors while updating the cache are only logged, so the caller still reads the
            // response body.
            logDebug(t)
        }
    }

    private fun clearErrorCache() {
        // Zero means "no block", because shouldBlockRequest acts only on expiry values above zero.
        CacheStore.putLong(errorCacheTimeKey, 0L)
        CacheStore.putString(errorCacheCodeKey, "")
        CacheStore.putString(errorCacheMessageKey, "")
        logInfo("clearErrorCache: 清除异常缓存")
    }

    private fun logDebug(message: Any, tag: String = "Request") {
        logger.debug(tag, message.toString())
    }

    private fun logInfo(message: Any, tag: String = "Request") {
        logger.info(tag, message.toString())
    }

    /**
     * 发送检查更新请求
     * @param context 上下文
     * @param host 主机地址
     * @param body 请求体
     * @return 返回检查更新配置响应，失败返回 null
     */
    private fun sendCheckUpdateRequest(
        context: Context,
        host: String,
        body: BatchCheckUpdateConfigRequest
    ): BatchCheckUpdateConfigResponse? {
        // 检查缓存是否过期，如果未过期则屏蔽请求
        if (shouldBlockRequest()) {
            logInfo("sendCheckUpdateRequest: 请求被异常缓存屏蔽，跳过本次请求")
            return null
        }

        val deviceInfo = DeviceInfo(context)
        val checkNetworkStatus = deviceInfo.isNetworkAvailable()
        if (!checkNetworkStatus) {
            logInfo("sendCheckUpdateRequest: 当前网络不可用")
            return null
        }
        
        logInfo("sendCheckUpdateRequest url : " + buildRequestLog(host, body).toLogString())

        // 拼接ext参数
        var extUrl = ""
        val kitPkg = KitInfoProvider.getInstance(controller.getContext()).getKitPkg()
        // The kitversion query parameter is added only when the kit package string is non-empty
        // and contains this app's package name.
        if (!TextUtils.isEmpty(kitPkg) && kitPkg.contains(packageName)) {
            val sdkversion = KitInfoProvider.getInstance(controller.getContext()).getKitVersion()
            extUrl = "?kitversion=$sdkversion"
        }
        logInfo("sendCheckUpdateRequest extUrl : $extUrl")

        // The "body" form field carries the whole string from encodeBody, which itself starts with
        // "body=" and ends with the sdkVersion pair.
        val httpRequest = HttpRequest.HttpRequestBuilder()
            .url(if (extUrl.isEmpty()) host else host + extUrl)
            .formField("body", encodeBody(body))
            .header("X-PkgName", packageName)
            .header("Content-Type", "application/x-www-form-urlencoded")
            .header("Content-Encoding", "gzip")
            .timeouts(10000, 10000, -1)
            .build()


        try {
            var resultMsg: BatchCheckUpdateConfigResponse? = null
            val batchResponse = client.execute(httpRequest)
            logInfo("sendCheckUpdateRequest batchResponse isSuccess : ${batchResponse.isSuccess()}")
            // The backoff state is updated before decoding, so a failing response arms the block
            // even if the body is never read. If execute throws, handleResponse is not reached and
            // no block is stored.
            handleResponse(batchResponse)
            val responseBody = batchResponse.body()

            // Only a successful response with a body is decoded. A not-modified reply or an error
            // leaves resultMsg null, so the caller receives null.
            if (batchResponse.isSuccess() && responseBody != null) {
                val decoded = BatchCheckUpdateConfigResponse.ADAPTER.decode(ByteStringUtils.wrapBytes(responseBody))
                resultMsg = decoded
                logInfo("url: ${httpRequest.url().toLogString()} \n request: ${body.toLogJson()} \n response: $resultMsg")
                // The decoded message is returned whatever its error_code. The interval header is
                // saved only when error_code is 200 and at least one product is present.
                if(decoded.error_code==200){
                    if(decoded.product!=null && decoded.product.size>0){

                        logInfo("batchResponse : "+decoded.toLogString())
                        logInfo("batchResponse productList : "+ decoded.product.toLogString())

                        //保存间隔时间
                        saveProductMinutes(batchResponse)
                        val response = decoded.product[0]

                    }
                }
            } else {
                logDebug(
                    "url: ${httpRequest.url().toLogString()} , request: ${body.toLogJson()} \n error response: code[" +
                            "${batchResponse.code()}], reason: ${batchResponse.message()}, \n header[${batchResponse.headers()}]," +
                            "\n body:[${responseBody?.toString(Charsets.UTF_8)}] "
                )
            }
            return resultMsg
        } catch (t: Throwable) {
            // Exceptions from execute or from decoding are logged and turned into a null result.
            logDebug("url: ${httpRequest.url().toLogString()} , request: ${body.toLogJson()} \n error :$t  ")
        }
        return null
    }

    /**
     * 检查是否应该屏蔽请求
     * @return true 如果应该屏蔽请求（异常缓存未过期），false 如果应该发送请求
     */
    private fun shouldBlockRequest(): Boolean {
        // A missing entry reads as 0, which means no block.
        val expireTime = CacheStore.getLong(errorCacheTimeKey, 0L)
        val currentTime = System.currentTimeMillis()
        logInfo("shouldBlockRequest: expireTime $expireTime currentTime $currentTime")

        if (expireTime > 0 && currentTime < expireTime) {
            // 时间未过期，检查异常信息和到期时间
            val errorCodeStr = CacheStore.getString(errorCacheCodeKey)
            val errorCode = errorCodeStr ?: "unknown"
            val errorMessage = CacheStore.getString(errorCacheMessageKey)
            logInfo(
                "shouldBlockRequest: 异常缓存未过期，屏蔽请求。错误码: $errorCode, 错误信息: ${errorMessage ?: "unknown"}, 剩余屏蔽时间: ${expireTime - currentTime}ms"
            )
            return true
        } else if (expireTime > 0 && currentTime >= expireTime) {
            // 时间已过期，清除缓存
            clearErrorCache()
            logInfo("shouldBlockRequest: 异常缓存已过期，清除缓存并允许请求")
        }

        return false
    }

    /**
     * 对 body 进行编码
     * @param requestV4 请求体
     * @return 编码后的字符串
     */
    private fun encodeBody(requestV4: BatchCheckUpdateConfigRequest): String {
        val byteArray = BatchCheckUpdateConfigRequest.ADAPTER.encode(requestV4)
        // The request is serialized with the message ADAPTER, passed through CodecUtils' encoder,
        // and wrapped with a fixed sdkVersion pair.
        return "body=${CodecUtils.encoder().encode(ByteStringUtils.wrapBytesForEncoding(byteArray))}&sdkVersion=1216"
    }

    /**
     * 构建请求日志
     * @param host 主机地址
     * @param requestV4 请求体
     * @return 格式化的请求日志
     */
    private fun buildRequestLog(
        host: String,
        requestV4: BatchCheckUpdateConfigRequest
    ): String {
        val byteArray = BatchCheckUpdateConfigRequest.ADAPTER.encode(requestV4)
        // This produces the same string as encodeBody, but it is used only for the request log.
        val encodedBody = "body=${CodecUtils.encoder().encode(ByteStringUtils.wrapBytesForEncoding(byteArray))}&sdkVersion=1216"
        return "host : $host\nbody : $encodedBody"
    }

    private fun saveProductMinutes(response: HttpResponse) {
        // The header value is converted with toString, so a missing header is stored as the text
        // "null" under intervalParameterKey.
        val partingProductMinutes = response.headers()["parting-product-minutes"].toString()
        logger.info("partingProductMinutes", "partingProductMinutes is $partingProductMinutes")
        controller.getUpdatePolicy().put(
            intervalParameterKey,
            partingProductMinutes
        )
    }

    /**
     * 批量请求检查更新配置
     * @param context 上下文
     * @param checkUpdateUrl 检查更新地址
     * @param items 配置项列表
     * @return 返回检查更新配置响应，失败返回 null
     */
    fun requestBatchCheckUpdate(
        context: Context,
        checkUpdateUrl: String,
        items: List<CheckUpdateConfigItem>,
        configVersion: Int
    ): BatchCheckUpdateConfigResponse? {
        val requests: MutableList<CheckUpdateConfigRequest> = mutableListOf()
        val requestBody = CheckUpdateConfigRequest.Builder()
        logInfo("++ matchConditions : "+matchConditions.toLogJson())
        // This must be set before sendCheckUpdateRequest runs, because that method reads
        // packageName for the header and kit check.
        packageName = matchConditions.getPackageName()
        val systemCondition = SystemCondition.Builder().apply {
            setModel(matchConditions.getModel())
            setBrand(matchConditions.getBrand())
            setManufacturer(matchConditions.getManufacturer())
            setPackageName(matchConditions.getPackageName())
            setColorOsVersion(matchConditions.getColorOsVersion())
            setSdkVersion(matchConditions.getSdkVersion())
            setBuildId(matchConditions.getBuildId())
            setLanguage(matchConditions.getLanguage())
            setAppVersion(matchConditions.getAppVersion())
            platform = matchConditions.getPlatform()
            osName = matchConditions.getOsName()
            versionCode = matchConditions.getVersionCode()
            imei = deviceIds?.getImei()
        }
        
        val commonCondition = CommonSystemCondition.Builder().apply {
            duid = deviceIds?.getDuid()
            ouid = deviceIds?.getOuid()
            guid = deviceIds?.getGuid()
            androidVersion = matchConditions.getAndroidVersion()
            region = matchConditions.getRegion()
            osRelease = Build.VERSION.RELEASE
            romVersion = controller.getRomVersion()
        }
        
        logInfo("++ SystemCondition : "+systemCondition.build().toLogJson())
        
        //  配置检查
        val product: MutableList<CheckUpdateConfigItem> = mutableListOf()
        var fromFaceStart = false
        items.forEach { item ->
            if(item == null){
                return@forEach
            }
            val configItem = CheckUpdateConfigItem.Builder().apply {
                setConfigCode(item.config_code)
                item.version?.let { setVersion(it) }
                this.configVersion = item.config_version
            }
            product.add(configItem.build())
            // An item whose config_version and version are both Int.MIN_VALUE marks a config never
            // fetched, and that forces the product version to 0 below. The flag is set once,
            // however many such items appear.
            if(item.config_version != null && item.config_version == Int.MIN_VALUE){
                if(item.version != null && item.version == Int.MIN_VALUE &&!fromFaceStart){
                    logInfo("++ batchRequestV2 : 说明存在未拉取过的配置,重置请求产品版本")
                    fromFaceStart = true
                }
            }
        }

        requestBody.setItems(product)
        requestBody.setSystemCondition(systemCondition.build())
        requestBody.productId = productId
        // Each call gets a new random request id.
        val requestId = UUID.randomUUID().toString()
        requestBody.setRequestId(requestId)
        requestBody.extras.putAll(matchConditions.getExtraParams())

        // The product version is the second value of the controller's pair, or 0 when there is no
        // pair.
        val configPair = controller.getProductVersion()

        if (configPair != null) {
            requestBody.setVersion(configPair.second)
        }else{
            requestBody.setVersion(0)
        }

        // A never-fetched item overrides the stored version. For example, a pair holding 7 still
        // sends 0.
        if(fromFaceStart){
            requestBody.setVersion(0)
        }

        // The batch always holds exactly one request, for this instance's productId, plus one
        // common condition block.
        requests.add(requestBody.build())

        val batchRequestV2 = BatchCheckUpdateConfigRequest.Builder()

        batchRequestV2.requests.addAll(requests)
        batchRequestV2.setCommonCondition(commonCondition.build())
        logInfo("++ batchRequestV2 : "+batchRequestV2.build().toLogJson())
        val body = batchRequestV2.build()
        return sendCheckUpdateRequest(context, checkUpdateUrl, body)
    }

}
