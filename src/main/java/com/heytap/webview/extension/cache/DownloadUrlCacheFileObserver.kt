/*
 * Function object that passes each downloaded file, together with its bound Fido2Log, to
 * CacheFileManager.onFileDownloaded.
 */
package com.heytap.webview.extension.cache

import java.io.File

/**
 * 缓存内容下载观察者
 */
internal class DownloadUrlCacheFileObserver(private val urlConfig: Fido2Log) : (File) -> Unit {

    override fun invoke(file: File) {
        CacheFileManager.onFileDownloaded(urlConfig, file)
    }
}
