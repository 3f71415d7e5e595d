/*
 * Uploads one appId's stored balance completeness records when run. run resolves the primary and
 * backup hosts into instance state that doUpload reads later, so run must come before upload.
 * upload checks the CTA and upload-process gates, reads three record sets from the DAO and merges
 * them into one JSON body. doUpload sends that body to the primary host and falls back to the
 * backup host. Only a confirmed success deletes the sent records and refreshes the upload time.
 */
package com.oplus.nearx.track.internal.balance

import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.common.ResponseParser
import com.oplus.nearx.track.internal.common.content.DeferredLogRunner
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.common.ntp.NtpHelper
import com.oplus.nearx.track.internal.remoteconfig.RemoteConfigApi
import com.oplus.nearx.track.internal.remoteconfig.RemoteGlobalConfigManager
import com.oplus.nearx.track.internal.storage.db.app.balance.dao.BalanceDataDao
import com.oplus.nearx.track.internal.utils.BalanceJsonBuilder
import com.oplus.nearx.track.internal.utils.JsonFormatter
import com.oplus.nearx.track.internal.utils.LogContext
import com.oplus.nearx.track.internal.utils.TrackParseUtil
import org.json.JSONObject
import request.BalanceUploadRequest
import response.UploadResponse

internal class BalanceUploadTask(
    val appId: Long,
    private val balanceEventDao: BalanceDataDao,
    private val remoteConfigManager: RemoteConfigApi,
    private val balanceUploadRequest: BalanceUploadRequest
) : Runnable {

    /**
     * Both hosts stay empty until run sets them at the start of each execution.
     */
    private var uploadHost = ""
    private var backUploadHost = ""

    companion object {
        private const val TAG = "TrackBalance"
        private const val KEY_HEAD = "head"
        private const val KEY_BODY = "body"
    }

    override fun run() {
        uploadHost = remoteConfigManager.getUploadHost()
        backUploadHost = RemoteGlobalConfigManager.getBackUploadHost()
        // A single non-blank host is enough to continue; with neither host set, nothing is read or
        // deleted.
        if (uploadHost.isBlank() && backUploadHost.isBlank()) {
            LogContext.getLogger().warn(TAG, "appId[$appId] uploadHost and backUploadHost is blank")
            return
        }
        upload()
    }

    private fun upload() {
        // CTA拦截处理
        if (!GlobalConfigHelper.isCtaOpen()) {
            LogContext.getLogger().debug(TAG, "appId[$appId] isCtaOpen(): false")
            return
        }
        // Both gates only skip this run, and the stored records stay in the DAO for a later one.
        if (!GlobalConfigHelper.isUploadProcess()) {
            LogContext.getLogger().debug(TAG, "upload: appId[$appId] current process isn't upload process")
            return
        }
        // Each query may return null or empty, and the upload goes ahead if any one of the three
        // has data.
        val startTimes = balanceEventDao.queryBalanceCompleteness()
        val endTimes = balanceEventDao.queryBalanceRealtimeCompleteness()
        val singleTime = balanceEventDao.queryBalanceHashCompleteness()
        if ((startTimes.isNullOrEmpty()) && (endTimes.isNullOrEmpty()) && singleTime.isNullOrEmpty()) {
            LogContext.getLogger().warn(TAG, "appId[$appId] balance data is null, don't upload")
            return
        }
        val body = BalanceJsonBuilder.buildBalanceJson(startTimes, endTimes, singleTime)
        // Records are deleted only after a confirmed success, so a failed upload leaves them all
        // to be sent again on a later run.
        if (doUpload(appId, body)) {
            // clear already upload data
            balanceEventDao.removeBalanceData(startTimes)
            balanceEventDao.removeBalanceData(endTimes)
            balanceEventDao.removeBalanceData(singleTime)
            LogContext.getLogger().debug(TAG, "appId[$appId] balance upload&&clear success\t $body")
            // The manager's upload time is updated from the ntp value that NtpHelper delivers
            // asynchronously, so it can lag behind the deletion above.
            NtpHelper.getTimeAsync { ntp, time ->
                TrackApi.getInstance(appId).getBalanceManager().updateUploadTime(ntp)
            }
        }
    }

    /**
     * 上传请求数据给服务器
     */
    private fun doUpload(appId: Long, body: JSONObject): Boolean {
        // The head, built from the remote head config, is sent with the body under the head and
        // body keys of one JSON object.
        val head = TrackParseUtil.buildHead(appId, remoteConfigManager.getHeadConfig())
        val combineJson = JSONObject()
        combineJson.put(KEY_HEAD, head)
        combineJson.put(KEY_BODY, body)

        // useUploadPath records which host produced the final response, so the response log below
        // can report it.
        var useUploadPath = uploadHost
        var uploadResponse: UploadResponse
        // With no primary host, run guarantees the backup host is non-blank, so this sends exactly
        // once to the backup.
        if (useUploadPath.isBlank()) {
            DeferredLogRunner.execute {
                LogContext.getLogger().debug(
                    TAG,
                    "appId=[$appId] globalDomain is not configured, use backUploadHost=$backUploadHost"
                )
            }
            useUploadPath = backUploadHost
            uploadResponse = balanceUploadRequest.upload(useUploadPath, combineJson.toString())
        } else {
            uploadResponse = balanceUploadRequest.upload(useUploadPath, combineJson.toString())
            // This is the HTTP-level check; a failed primary attempt gets one retry on the backup
            // host.
            if (!uploadResponse.isSuccess()) {
                DeferredLogRunner.execute {
                    LogContext.getLogger().debug(
                        TAG,
                        "appId[$appId] balance uploadHost=$uploadHost request error ${uploadResponse.getMessage()}, use backUploadHost=$backUploadHost"
                    )
                }
                // Without a backup host, the failed primary response is kept, and the check below
                // returns false.
                if (backUploadHost.isNotBlank()) {
                    useUploadPath = backUploadHost
                    uploadResponse = balanceUploadRequest.upload(useUploadPath, combineJson.toString())
                }
            }
        }
        LogContext.getLogger().debug(TAG, "appId[$appId] balance upload success\t $body")
        LogContext.getLogger().debug(TAG, "appId[$appId] balance upload data:\n ${JsonFormatter.format(combineJson)}")
        // The body is read once here and decoded as UTF-8.
        val bodyResponse = String(uploadResponse.readBody())
        var responseContent = "code=[${uploadResponse.getStatusCode()}]"

        // The message, body and host are added only inside DeferredLogRunner.execute, so whether
        // they reach the log below depends on when that block runs.
        DeferredLogRunner.execute {
            responseContent += ", msg=[${uploadResponse.getMessage()}], body=[$bodyResponse]"
            responseContent += ", uploadHost = [$useUploadPath]"
        }

        // Success needs both HTTP 200 and a parsed body whose code is 200. For example, HTTP 200
        // with body code 500 gives false. Any exception from parsing or reading code is logged and
        // also gives false.
        val success = try {
            uploadResponse.isSuccess() && ResponseParser.parse(bodyResponse).getInt("code") == 200
        } catch (exp: Exception) {
            LogContext.getLogger().warn(TAG, LogContext.getStackTraceString(exp))
            false
        }

        LogContext.getLogger().debug(
            TAG,
            "appId[$appId] balance data upload success:$success" + "    responseContent:$responseContent"
        )
        // upload deletes the sent records only when this is true.
        return success
    }

}
