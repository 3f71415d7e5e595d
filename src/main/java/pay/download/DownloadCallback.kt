package pay.download

import java.io.File

/**
 * 下载器回调。
 *
 * 调用方需实现本接口来接收下载结果。
 */
interface DownloadCallback {
    /**
     * 下载成功时回调。
     *
     * @param file 下载完成后生成的目标文件。
     */
    fun onSuccess(file: File)

    /**
     * 下载失败时回调。
     *
     * @param statusCode 错误码。
     * @param errorMsg 错误描述文本。
     * @param e 原始异常对象，可能为空。
     */
    fun onFailure(statusCode: Int, errorMsg: String, e: Exception?)
}
