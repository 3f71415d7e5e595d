/*
 * Downloads one offline package for an app and installs it. startDownload picks the patch or full
 * URL, prepares a clean save path and hands the job to the shared downloader with this object as
 * callback. Success and failure come back here and run on an IO coroutine. A full package is moved
 * into place, installed and reported, while a failed patch triggers one retry as a full download.
 * That retry changes the DownloadParam given at construction in place.
 */
package com.braratra.lanvidex.core

import android.text.TextUtils
import callback.OfflinePkgDownloadCallback
import com.braratra.lanvidex.db.LanviDexDatabase
import com.braratra.lanvidex.entity.DownloadParam
import com.braratra.lanvidex.entity.TraceBean
import com.braratra.lanvidex.utils.FileUtils
import com.braratra.lanvidex.utils.PkgPathUtils
import download.DownloadCallback
import hub.AnalyticsHub
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 单个离线包的下载器
 */
class LanviDexDownloader (
    private val mAppId: String,
    private val mDownloadParam: DownloadParam,
    private val mLanviDexDownloadCallback: OfflinePkgDownloadCallback
) : DownloadCallback {

    private val TAG = "LanviDexDownloader"
    /**
     * Read once at construction; the retry does not change it, so paths and database deletes keep
     * the same package.
     */
    private val pkgId = mDownloadParam.pkgId

    /**
     * 下载成功
     */
    override fun onSuccess(downloadFile: File) {
        // A new IO scope per callback keeps the file moves, unzip and database work off the
        // downloader's calling thread; it is not tied to any lifecycle.
        CoroutineScope(Dispatchers.IO).launch {
            val isPatch = mDownloadParam.isPatch
            AnalyticsHub.logger.d(
                TAG,
                "onDownloadSuccess downloadFile: $downloadFile, isPatch:$isPatch"
            )
            if (isPatch) { //增量包
                handlePatchDownload(downloadFile)
            } else { // 全量包
                installFullResource(downloadFile)
            }
        }
    }

    /**
     * 下载失败
     */
    override fun onFailure(errorCode: Int, errorMsg: String, e: Exception?) {
        CoroutineScope(Dispatchers.IO).launch {
            AnalyticsHub.logger.e(
                TAG,
                "onDownloadFail isPatch:${mDownloadParam.isPatch}, errorCode:$errorCode, errorMsg:$errorMsg, e:${e?.message}"
            )
            // The caller hears of the failure before the records are deleted and before any retry,
            // so a failed patch reports once and the full download may report again later.
            mLanviDexDownloadCallback.onFailure(errorCode, errorMsg, e)
            //删除数据库记录
            LanviDexDatabase.getDatabase()?.getLanviDexResDao()?.deleteByPkgId(mAppId, pkgId)
            // After downloadParamReset isPatch is false, so a failed full download never retries
            // again: at most one retry per downloader.
            if (mDownloadParam.isPatch) {
                retryFullDownload()
            }
        }
    }

    private fun retryFullDownload() {
        AnalyticsHub.logger.w(
            TAG,
            "downloadFullRes, download patch failed and try to download full pkg!"
        )
        downloadParamReset()
        // Runs synchronously on the current IO coroutine and may call onFailure straight back for
        // a missing URL or path.
        startDownload()
    }

    // 改为下载全量包
    private fun downloadParamReset() {
        // Mutates the caller's DownloadParam object, so anyone holding it sees the switch to full.
        mDownloadParam.isPatch = false
        mDownloadParam.patchUrl = null
        mDownloadParam.oldVersion = null
    }

    /**
     * 返回下载文件的存放路径
     */
    private fun getSavePath(url: String?): String? {
        val rootPath: File = PkgPathUtils.getDownloadDir(mAppId, pkgId)
        if (!rootPath.exists() && !rootPath.mkdirs()) {
            AnalyticsHub.logger.e(TAG, "getSavePath, create rootPath failed, rootPath:  $rootPath")
            return null
        }
        // The file name is the last URL segment plus ".cache", e.g. ".../p/res_12.zip" gives
        // "res_12.zip.cache"; a null URL yields "null.cache".
        val fileName = url?.substring(url.lastIndexOf('/') + 1)
        val format = String.format("%s.cache", fileName)
        val file = File(rootPath, format)
        // Removes any leftover file so the download starts from an empty target.
        FileUtils.deleteFile(file)
        AnalyticsHub.logger.d(TAG, "getSavePath,  cache file path:" + file.absolutePath)
        return file.absolutePath
    }

    /**
     * 安装全量资源包
     *
     * @param targetFile 全量资源zip包
     */
    private fun installFullResource(targetFile: File) {
        // The target is per version; clearing it first lets the move succeed over an old copy.
        val resFile: File = PkgPathUtils.getResFile(mAppId, pkgId, mDownloadParam.version)
        FileUtils.deleteFile(resFile)
        val result: TraceBean = if (FileUtils.moveFile(targetFile, resFile)) {
            LanviDexInstaller.install(
                mAppId,
                pkgId,
                mDownloadParam.md5,
                resFile.absolutePath
            )
        } else {
            TraceBean.create(
                2001,
                "res file move failed! src: $targetFile, dest: $resFile"
            )
        }
        // 3100 is the code LanviDexInstaller returns after the manifest records are saved.
        if (result.code == 3100) {
            mLanviDexDownloadCallback.onSuccess(resFile)
        } else {
            // Any code other than 3100, including 2001 from a failed move, removes both files
            // before the caller is told.
            FileUtils.deleteFile(resFile)
            FileUtils.deleteFile(targetFile)
            mLanviDexDownloadCallback.onFailure(result.code, result.msg, null)
        }
    }

    /**
     * 处理增量包的下载
     */
    private fun handlePatchDownload(targetFile: File) {
        AnalyticsHub.logger.i(TAG, "onPatchDownloadFinished. but not support patch now!")
    }

    /**
     * 开始执行下载
     */
    fun startDownload() {
        AnalyticsHub.logger.d(TAG, "start download! params: $mDownloadParam")
        val url = if (mDownloadParam.isPatch) mDownloadParam.patchUrl else mDownloadParam.url
        // The save path is computed before the URL check, so the download folder may be created
        // even when the call then fails with 1002.
        val savePath = getSavePath(url)
        if (TextUtils.isEmpty(url)) {
            onFailure(1002, "url is null", null)
            return
        }
        if (TextUtils.isEmpty(savePath)) {
            onFailure(1003, "path is null", null)
            return
        }
        // Both values are non-null here because the checks above return on empty values.
        AnalyticsHub.downloader.startDownload(url!!, savePath!!, this)
    }

}
