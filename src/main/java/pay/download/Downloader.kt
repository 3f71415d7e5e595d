package pay.download

/**
 * 下载器接口。
 */
interface Downloader {
    /**
     * 发起下载请求。
     *
     * @param urlString 下载地址。
     * @param fileName 下载完成后的目标文件路径。
     * @param callback 下载结果回调。
     */
    fun startDownload(urlString: String, fileName: String, callback: DownloadCallback)
}
