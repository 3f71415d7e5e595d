/*
 * Function object that forwards a received Fido2Log list, with its fixed needDownload flag, to
 * CacheConfigManager.notifyConfigChanged.
 */
package com.heytap.webview.extension.cache

/**
 * 缓存下载配置获取监听
 */
internal class DownloadUrlConfigListener(private val needDownload: Boolean) : (List<Fido2Log>) -> Unit {

    override fun invoke(urls: List<Fido2Log>) {
        CacheConfigManager.notifyConfigChanged(urls, needDownload)
    }
}
