/*
 * Downloads a cloud config file over HTTP, checks the signature in its header, and writes the
 * verified payload to a new config file, reporting the outcome as a SourceDownRet. call() runs
 * download() and then parseConfigFile() on the temp path it returns. When the client is a
 * DefaultHttpClient, download() resumes a partial download from a byte offset kept in dirConfig's
 * SP store. Otherwise it fetches the whole body. executeAsync submits the task to
 * ThreadTaskManager with a 30-second timeout and hands the result to the callback whatever the
 * final state.
 */
package com.oplus.nearx.cloudconfig.datasource.task

import app.network.host.DynamicAreaLogger
import com.oplus.nearx.cloudconfig.bean.FileIoUtils
import com.oplus.nearx.cloudconfig.bean.UpdateConfig
import com.oplus.nearx.cloudconfig.bean.UpdateConfigItem
import com.oplus.nearx.cloudconfig.datasource.DirConfig
import com.oplus.nearx.cloudconfig.stat.TaskStat
import com.oplus.nearx.net.DefaultHttpClient
import com.oplus.nearx.net.HttpClient
import com.oplus.nearx.net.NetRequest
import com.oplus.threadtask.ResultState
import okio.BufferedSource
import taskpool.ResultCallback
import taskpool.ThreadTaskManager
import security.SignatureCheck
import java.io.File
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

/**
 * @des 网络数据源加载任务
 */
class NetSourceDownloadTask(private val dirConfig: DirConfig,
                            private val client: HttpClient,
                            private val taskStat: TaskStat?,
                            private val configItem: UpdateConfigItem,
                            private val publicKey: String,
                            private val readTimeout:Int)
    : Callable<SourceDownRet>
{
    private val tag = "NetSourceDownCloudTask"

    /**
     * Returns the temp file path, or null when the URL is missing, the chosen download path fails,
     * or any exception is thrown, in which case the exception is recorded in taskStat.
     */
    private fun download(): String? {
        try {
            val url = configItem.url
            if (url == null) {
                return null
            }

            DynamicAreaLogger.debug(tag, "开始下载 : ${configItem.url}")
            taskStat?.recordStep(0)
            //断点续下载
            // 根据key，从SP中读取已下载的进度
            val progressKey: String? = configItem.config_code + configItem.version
            DynamicAreaLogger.debug(tag, "progressKey :  $progressKey")
            val progress: Long = dirConfig.getSpLong(progressKey)
            DynamicAreaLogger.debug(tag, "download_progress :  $progress")
            // The connect timeout is 10000 ms and the read timeout is capped at 30000 ms:
            // readTimeout 45000 becomes 30000, while 20000 stays 20000.
            val requestParameters = NetRequest.Builder()
                .url(url)
                .timeout(10 * 1000, if(readTimeout>30000) 30000 else readTimeout, -1)
                .build()
            DynamicAreaLogger.debug(tag, "构建Requset 请求体: url: ${requestParameters.url} header:${requestParameters.header} configs:${requestParameters.configs}，准备发送请求 ")
            if (client is DefaultHttpClient) {
                // 设置请求断点，如果progress是0，那么就是以前没下过，反之，那么就是以前下过一部分文件
                requestParameters.header["Range"] = "bytes=" + progress + "-"
                val httpURLConnection = client.openConnection(requestParameters)
                val contentLength: Int = httpURLConnection.contentLength
                DynamicAreaLogger.debug(tag, "请求数据size :  $contentLength")
                // Resume when the body exceeds 25 MiB (26214400 bytes) or an earlier partial
                // download exists; a 10 MiB body with progress 0 takes the whole-file path, and an
                // unknown length (-1) does too unless progress > 0.
                if (contentLength > 25 * 1024 * 1024 || progress > 0) {
                    //续下载处理
                    return resumeDownload(progressKey, progress, httpURLConnection)
                } else {
                    //整文件下载
                    httpURLConnection.disconnect()
                    requestParameters.header.remove("Range")
                    return downloadWhole(requestParameters)
                }
            } else {
                // Clients other than DefaultHttpClient never resume; they always fetch the full
                // body.
                return downloadWhole(requestParameters)
            }
        } catch (e: Exception) {
            taskStat?.recordError(e)
        }
        return null
    }

    /**
     * Writes into a temp file whose path is stored in SP, so each later resume for the same key
     * appends to the same file. The first call computes the path and stores it.
     */
    private fun resumeDownload(progressKey: String?, progress: Long, httpURLConnection: HttpURLConnection?): String? {
        val tempFileKey = "${progressKey}_temp_file"
        DynamicAreaLogger.debug(tag, "tempFileKey  :  $tempFileKey")
        var tempFileStorage: String? = dirConfig.getSpString(tempFileKey)
        DynamicAreaLogger.debug(tag, "临时文件sp存储路径  :  $tempFileStorage")
        if (tempFileStorage == null || tempFileStorage.isEmpty()) {

            tempFileStorage = dirConfig.getConfigFilePath(
                configItem.config_code ?: "",
                configItem.version ?: -1, suffix = "temp_file"
            )
            dirConfig.putSpString(tempFileKey, tempFileStorage)
        }

        DynamicAreaLogger.debug(tag, "临时存储文件路径  :  $tempFileStorage")

        // 开始下载文件，利用 RandomAccessFile 从断点位置接着写文件
        val fileDown = RandomAccessFile(tempFileStorage, "rw")
        fileDown.seek(progress)
        // The cast holds because resumeDownload is only reached from the DefaultHttpClient branch
        // of download().
        val response = (client as DefaultHttpClient).readToFile(
            httpURLConnection,
            dirConfig,
            fileDown,
            progressKey
        )
        DynamicAreaLogger.debug(
            tag,
            "请求完成，返回值 : 请求状态码 : " + response.statusCode + " 错误信息 : " + response.message + " 下载数据: " + (response.readBody()?.size ?: 0)
        )
        // 206 Partial Content is the normal reply to a ranged request, so it counts as success
        // alongside isSuccess().
        if (response.isSuccess() || response.statusCode == 206) {
            DynamicAreaLogger.info(tag, "下载成功！！")
        } else {
            DynamicAreaLogger.info(tag, "下载失败！！")
            return null
        }
        return tempFileStorage
    }

    /**
     * Writes the full response body to the temp_file path for this code and version and returns
     * that path; a non-success status returns null.
     */
    private fun downloadWhole(requestParameters: NetRequest): String? {
        var ret: String?
        val response = client.execute(requestParameters)
        DynamicAreaLogger.info(
            tag,
            "请求完成，返回值 : 请求状态码 : " + response.statusCode + " 错误信息 : " + response.message + " 下载数据: " + (response.readBody()?.size ?: 0)
        )
        ret = null
        if (response.isSuccess()) {
            var tempFileStorage: String = dirConfig.getConfigFilePath(
                configItem.config_code ?: "",
                configItem.version ?: -1, suffix = "temp_file"
            )
            val sink = FileIoUtils.buffer(FileIoUtils.sink(File(tempFileStorage)))
            // The finally block closes the sink even if writing throws; a null body leaves an
            // empty file.
            try {
                val bodyBytes = response.readBody()
                if (bodyBytes != null) {
                    sink.write(bodyBytes)
                }
                sink.flush()
            } finally {
                sink.close()
            }
            ret = tempFileStorage
            DynamicAreaLogger.info(tag, "下载成功！！")
        } else {
            DynamicAreaLogger.info(tag, "下载失败！！")
        }
        return ret
    }

    /**
     * Header layout read in order: short magic, short tag, int signLength, short name length, name
     * bytes, int configTag, one byte, signature bytes, then the payload to the end. The result is
     * (true, path) only when the signature verifies and the payload is written.
     */
    private fun parseConfigFile(tempFileStorage: String?): Pair<Boolean, String?> {
        tempFileStorage?.apply {
            var source: BufferedSource? = null
            try {
                taskStat?.recordStep(1)
                val buffer: BufferedSource = FileIoUtils.buffer(FileIoUtils.source(File(tempFileStorage)))
                source = buffer
                // 配置项文件的魔数
                buffer.readShort()
                //key/value 对中的 key
                val configFileTag = buffer.readShort()
                //头部签名区的长度
                val signLength = buffer.readInt()
                //签名算法名称的长度
                val cryptoType = buffer.readShort()
                //跳过签名算法名称，不做处理
                buffer.readByteArray(cryptoType.toLong())
                //配置项版本号，用于生成临时配置文件路径
                val configTag = buffer.readInt()
                //读取 1 字节，暂不处理
                buffer.readByte()
                //签名数据的长度
                val bodyDataKeyLength =
                    signLength - 2 - cryptoType - 4 - (1)/**减1是因为上面已读取的 1 字节*/
                //读取签名数据
                val bodyDataKey = buffer.readByteArray(bodyDataKeyLength.toLong())
                //读取剩余的配置项数据
                val allData = buffer.readByteArray()
                buffer.close()
                //对数据作签名校验
                val checkSignResult = SignatureCheck.Verifier.verify(allData, bodyDataKey, publicKey)
                if (!checkSignResult) {
                    taskStat?.recordStep(-101)
                    taskStat?.recordError(IllegalArgumentException("配置项文件头部签名校验失败....请检查下载配置项文件是否正常"))
                    return Pair(false, null)
                }
                //把数据写入新的文件中
                val configFileStorage = dirConfig.getConfigFilePath(
                    getConfigCode(),
                    configTag, suffix = "temp_config"
                )

                val sink = FileIoUtils.buffer(FileIoUtils.sink(File(configFileStorage)))
                sink.write(allData)
                sink.flush()
                sink.close()
                // The downloaded temp file is deleted only after the payload is written; on any
                // failure it stays on disk.
                File(tempFileStorage).delete()
                return Pair(true, configFileStorage)
            } catch (e: Exception) {
                source?.close()
                taskStat?.recordError(e)
            }

        }
        // Also the result when the download yielded no path (null).
        return Pair(false, null)
    }

    fun getConfigCode(): String {
        return configItem.config_code.toString()
    }

    /**
     * A failed download still yields a SourceDownRet with isDataValid false and a null file. A
     * missing code, type or version falls back to "", 0 or -1.
     */
    override fun call(): SourceDownRet {
        val tempFileStorage = download()
        //对下载的文件做头部数字签名校验
        val pair = parseConfigFile(tempFileStorage)
        val isValid = pair.first
        return SourceDownRet(
            isValid,
            pair.second,
            UpdateConfig(configItem.config_code ?: "", configItem.type ?: 0, configItem.version ?: -1)
        )
    }

    /**
     * Every pool state, including failure, ends in callback(result); only the log message differs.
     */
    fun executeAsync(callback: (SourceDownRet) -> Unit) {
        ThreadTaskManager.getInstance().execute(
            this,
            object : ResultCallback<SourceDownRet> {
                override fun onResult(
                    state: ResultState?,
                    result: SourceDownRet,
                    thread: Thread?,
                    throwable: Throwable?
                ) {
                    when (state) {
                        ResultState.SUCCESS -> {
                            dirConfig.log("线程池执行任务成功,线程 : ${thread?.name}", tag, throwable)
                            callback(result)
                        }
                        ResultState.FAIL -> {
                            dirConfig.log("线程池执行任务失败,线程 : ${thread?.name}", tag, throwable)
                            callback(result)
                        }
                        else -> {
                            dirConfig.log("线程池执行任务异常,线程 : ${thread?.name}", tag, throwable)
                            callback(result)
                        }
                    }
                }
            },
            false,
            30, TimeUnit.SECONDS
        )

    }


    companion object
}
