/*
 * Turns a remote preload configuration into download tasks for one app's packages, and keeps the
 * local resource records, package files and in-memory cache in line with it. fetchPreloadConfig
 * sends the request and parses the reply. On a usable reply, checkEnoughSize runs first, then
 * getDownloadBeans walks each package: it purges packages with a non-zero status, skips versions
 * already on disk, and builds a task through createDownloadBean for the rest. Every failure path
 * goes through clearAndNotifyFailure, which wipes the app's data with deleteAll before reporting.
 * resDao, the LanviDexCacheManager singleton and the directory from PkgPathUtils.getRootPath are
 * the shared state all of these methods touch.
 */
package com.braratra.lanvidex.repository

import analytics.AnalyticsHub
import base.BaseRepository
import com.google.gson.reflect.TypeToken
import com.braratra.lanvidex.core.LanviDexCacheManager
import com.braratra.lanvidex.db.LanviDexDatabase
import com.braratra.lanvidex.db.entity.LanviDexResRecord
import com.braratra.lanvidex.entity.DownloadBean
import com.braratra.lanvidex.entity.DownloadParam
import com.braratra.lanvidex.entity.LanviDexConfig
import com.braratra.lanvidex.entity.LanviDexConfig.LanviDexData
import com.braratra.lanvidex.repository.core.LanviDexCoreResponse
import com.braratra.lanvidex.utils.AppContextHolder
import com.braratra.lanvidex.utils.FileUtils
import com.braratra.lanvidex.utils.PkgPathUtils
import http.HttpCallback
import http.HttpRequest
import http.HttpResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.offlinedb.LanviDexResDao
import java.io.IOException
import java.net.URI

private const val TAG = "LanviDexRepository"

/**
 * 应用仓库Repository
 *
 */
 class LanviDexRepository : BaseRepository() {

    /**
     * 自定义回调接口
     */
    interface Callback2 {
        fun onSuccess(list: List<DownloadBean>)
        fun onFailure(message: String)
    }

    /**
     * Nullable when the database is unavailable; every call through it is then skipped, so record
     * lookups give null and each package is treated as having no local copy.
     */
    private val resDao: LanviDexResDao? =
        LanviDexDatabase.Companion.getDatabase()?.getLanviDexResDao()

    /**
     * The result's msg doubles as the branch flag. It equals "download patch res" only when the
     * patch branch finished without throwing; otherwise the bean carries a full-download param.
     */
    private fun createDownloadBean(
        appId: String,
        pkgId: Int,
        data: LanviDexData,
        record: LanviDexResRecord?,
    ): DownloadBean {
        val bean = DownloadBean()
        val newVersion = data.version
        val baseVersion = data.baseVersion
        val oldVersion: Int? = record?.pkgVersion

        if (isSupportPatchUpdate(appId, pkgId, baseVersion, oldVersion)) {
            try {
                //path固定为preload/${pkgId}/${oldVersion}_${newVersion}.patch
                val remoteUrl = data.url
                // data.url is parsed only to borrow its scheme and authority. A malformed URL
                // throws here and falls back to the full download.
                val baseUri = URI(remoteUrl)
                val path = String.format(
                    "/preload/%s/%s_%s.patch",
                    pkgId,
                    oldVersion,
                    newVersion
                )
                // The absolute path replaces the whole path of data.url. For example, pkgId 7
                // going from version 3 to 5 resolves to /preload/7/3_5.patch on the same host.
                val patchUri = baseUri.resolve(path)
                val patchUrl = patchUri.toString()
                AnalyticsHub.logger
                    .d(TAG, "createDownloadBean, patch pkg url:" + patchUrl)
                bean.mParam =
                    DownloadParam
                        .Companion
                        .createPatchParam(data, oldVersion, patchUrl)
                bean.msg = "download patch res"
            } catch (e: Throwable) {
                AnalyticsHub.logger.e(TAG, "createDownloadBean, get patch url error, do full download!", e)
            }
        }
        // Reached when the patch branch was skipped or threw. The record is deleted before the
        // full download, but oldVersion was read beforehand, so the param still carries the
        // previous version.
        if (bean.msg != "download patch res") {
            AnalyticsHub.logger
                .d(TAG, "createDownloadBean, gonna do full download!  now clear all cache first.")
            resDao?.deleteRecord(appId, pkgId)
            bean.mParam = DownloadParam.Companion.createFullParam(data, oldVersion)
            bean.msg = "download full res"
        }
        return bean
    }

    /**
     * Returns only the packages that need downloading. An empty list is possible when every
     * package is purged or already current.
     */
    private fun getDownloadBeans(appId: String, list: List<LanviDexData>): List<DownloadBean> {
        val resultList: MutableList<DownloadBean> = ArrayList<DownloadBean>()
        for (data in list) {
            val pkgId = data.pkgId
            val status = data.status
            // Any non-zero status drops the local record, files and cached entry and skips the
            // package; nothing is queued for it.
            if (status != 0) {
                AnalyticsHub.logger
                    .i(
                        TAG,
                        "getDownloadBeans, invalid res, clearCache!  appId: " + appId + ", pkgId:" + pkgId + ", status:" + status
                    )
                resDao?.deleteRecord(appId, pkgId)
                FileUtils.deleteFile(PkgPathUtils.getRootPath() + pkgId)
                // Clearing the app's whole cache and then reloading it from the remaining records
                // keeps the other packages cached while dropping this one.
                LanviDexCacheManager.Companion.getInstance().clearAllByAppId(appId)
                LanviDexCacheManager.Companion.getInstance().addCache(appId, resDao?.getRecords(appId))
                continue
            }
            // Fetched after any purges, so a record deleted earlier by checkEnoughSize's deleteAll
            // shows up here as null.
            val record: LanviDexResRecord? = resDao?.getRecord(appId, pkgId)
            if (isSameVersion(pkgId, data.version, record)) {
                AnalyticsHub.logger
                    .i(
                        TAG,
                        "getDownloadBeans, local version is same as remote version，do not download!  appId: " + appId + ", pkgId:" + pkgId
                    )
                continue
            }
            val bean = createDownloadBean(appId, pkgId, data, record)
            AnalyticsHub.logger
                .d(
                    TAG,
                    "getDownloadBeans, add bean! msg:" + bean.msg + ", appId: " + appId + ", pkgId:" + pkgId + ", version:" + data.version
                )
            resultList.add(bean)
        }
        return resultList
    }

    /**
     * Sums the size of every listed package, including those that will later be skipped. A total
     * of 0 skips the space check entirely.
     */
    private fun checkEnoughSize(list: List<LanviDexData>, appId: String) {
        var totalSize: Long = 0

        for (o in list) {
            totalSize += o.size
        }

        if (totalSize != 0L && !PkgPathUtils.hasEnoughSpace(
                AppContextHolder.context,
                totalSize
            )
        ) {
            AnalyticsHub.logger.i(TAG, "have no enough size, need size is  " + totalSize)
            // Processing continues after the wipe. With no records left, isSameVersion returns
            // false for every status-0 package, so each one is queued for a full download.
            deleteAll(appId)
        }
    }

    fun addLocalCache(appId: String) {
        // Fire-and-forget on the IO dispatcher: the method returns before the cache is filled, so
        // a read made right after may not see these records.
        CoroutineScope(Dispatchers.IO).launch {
            val list = resDao?.getRecords(appId)
            LanviDexCacheManager.Companion.getInstance().addCache(appId, list)
        }
    }

    private fun isSupportPatchUpdate(
        appId: String,
        pkgId: Int,
        baseVersion: Int,
        localVersion: Int?,
    ): Boolean {
        AnalyticsHub.logger
            .d(TAG, "isSupportPatchUpdate,  not support patch now, ignore!")
        // Returns false for every input, so createDownloadBean always builds a full download.
        return false
    }

    /**
     * Clears the app's cache and records, then deletes the entire root directory, which is not
     * scoped by appId. The return value reflects only the file deletion.
     */
    fun deleteAll(appId: String): Boolean {
        LanviDexCacheManager.Companion.getInstance().clearAllByAppId(appId)
        resDao?.deleteAll(appId)
        val path: String = PkgPathUtils.getRootPath()
        val isDelete = FileUtils.deleteFile(path)
        AnalyticsHub.logger
            .i(TAG, "deleteAll isDelete：$isDelete, appId: $appId, path: $path")
        return isDelete
    }

    /**
     * 获取包配置
     *
     * @param appId    应用id
     * @param url      请求地址
     * @param callback 回调
     */
    fun fetchPreloadConfig(appId: String, url: String, callback: Callback2) {
        // The catch covers only exceptions thrown while starting the request. Errors inside the
        // callbacks are handled on their own paths.
        try {
            this.request(url, null, object : HttpCallback {
                override fun onFailure(request: HttpRequest, e: IOException) {
                    val message: String =
                        "http error:" + e.message
                    clearAndNotifyFailure(appId, callback, message)
                }

                @Throws(IOException::class)
                override fun onResponse(request: HttpRequest, response: HttpResponse) {
                    // Non-successful HTTP statuses go to the else branch and report
                    // response.message().
                    if (response.isSuccessful()) {
                        // 转换响应数据
                        val responseApiResponse: LanviDexCoreResponse<LanviDexConfig>? =
                            this@LanviDexRepository.parse<LanviDexCoreResponse<LanviDexConfig>?>(
                                response,
                                object : TypeToken<LanviDexCoreResponse<LanviDexConfig>>() {}.type
                            )
                        AnalyticsHub.logger
                            .d(
                                TAG,
                                "getPreloadDataConfig coreResponse= " + responseApiResponse?.toJsonObject()
                            )

                        if (responseApiResponse == null) {
                            val message = "responseApiResponse == null"
                            clearAndNotifyFailure(appId, callback, message)
                            return
                        }

                        if (responseApiResponse.data == null) {
                            val message = "response.data == null"
                            clearAndNotifyFailure(appId, callback, message)
                            return
                        }

                        val appsList: List<LanviDexData>? = responseApiResponse.data!!.pkgs
                        // An empty package list counts as a failure and wipes local data, the same
                        // as a missing body.
                        if (appsList.isNullOrEmpty()) {
                            val message = "apps list == null"
                            clearAndNotifyFailure(appId, callback, message)
                            return
                        }

                        // 检查磁盘空间是否足够
                        checkEnoughSize(appsList, appId)

                        // 处理成功的数据
                        val downloadBeans: List<DownloadBean> =
                            getDownloadBeans(appId, appsList)
                        // Called on whatever thread delivers the HTTP response. The list may be
                        // empty when no package needs downloading.
                        callback.onSuccess(downloadBeans)
                    } else {
                        val message = ": " + response.message()
                        clearAndNotifyFailure(appId, callback, message)
                    }
                }
            })
        } catch (e: Exception) {
            // A null exception message is reported as the text "null".
            clearAndNotifyFailure(appId, callback, e.message.toString())
        }
    }

    /**
     * 清理数据并通知失败
     */
    private fun clearAndNotifyFailure(
        appId: String,
        callback: Callback2,
        message: String,
    ) {
        // Wiping first means the callback observes an already-cleared state when it runs.
        deleteAll(appId)
        callback.onFailure(message)
    }

    /**
     * Holds the version check, which uses no instance state, so it lives in the companion.
     */
    companion object {
        /**
         * 判断更新数据的版本号和本地是不是一致
         *
         * @param pkgId  包id
         * @param version    版本号
         * @param record     本地记录
         */
        private fun isSameVersion(
            pkgId: Int,
            version: Int,
            record: LanviDexResRecord?,
        ): Boolean {
            // With no local record, the package is always downloaded.
            if (record == null) {
                return false
            }
            val oldVersion = record.pkgVersion

            if (pkgId == record.pkgId && version == oldVersion) {
                // A matching version still returns false when the package directory is missing.
                // For example, local 5 and remote 5 with no folder on disk triggers a fresh
                // download.
                val isFileExists =
                    PkgPathUtils.fileExists(PkgPathUtils.getRootPath() + pkgId)
                if (!isFileExists) {
                    AnalyticsHub.logger
                        .w(TAG, "same version, but file not exists")
                    return false
                }
                return true
            } else {
                AnalyticsHub.logger
                    .w(
                        TAG,
                        "isSaveSameVersion, not same! appId:" + pkgId + ", version:" + version + ", local version:" + oldVersion
                    )
                return false
            }
        }
    }
}
