/*
 * Reads a packaged config from an input stream, decides whether it replaces the locally recorded
 * one, and stages it on disk. readConfig parses a binary header and skips the package when the
 * recorded version is current or a local file of equal or newer version exists. Otherwise it
 * checks the signature, writes the trailing bytes to a "temp_config" path and records the new
 * version. execute turns the resulting ConfigEntry, or its absence, into a TaskResult; the stream
 * is closed on every path.
 */
package com.heytap.nearx.tangramconfig.datasource.task

import com.heytap.nearx.tangramconfig.bean.ByteStringUtils
import com.heytap.nearx.tangramconfig.bean.ConfigData
import com.heytap.nearx.tangramconfig.bean.ConfigEntry
import com.heytap.nearx.tangramconfig.datasource.DirConfig
import fb.CloudTask
import v7.SignatureVerifier
import java.io.File
import java.io.IOException
import java.io.InputStream

internal class LocalSourceCloudTask(
    private val dirConfig: DirConfig,
    private val inputStream: InputStream,
    private val publicKey: String,
    private val newTrace: (String) -> ConfigEntry
) : CloudTask<InputStream, TaskResult> {

    /**
     * Filled in by readConfig; empty until a header has been parsed.
     */
    private var configName = ""
    private val logic by lazy { LocalSourceLogic(this) }
    private fun readConfig(inputStream: InputStream): ConfigEntry? {
        try {
            val source = ByteStringUtils.streamSource(inputStream)
            val buffer = ByteStringUtils.bufferSource(source)
            val magic = buffer.readShort()
            val version = buffer.readShort()
            val totalLength = buffer.readInt()
            val nameLength = buffer.readShort()
            this.configName = buffer.readByteArray(nameLength.toLong()).toString(Charsets.UTF_8)
            val type = buffer.readByte()
            // This integer is used below as the config's version number, not as a byte count.
            val md5Length = buffer.readInt().toLong()
            // Length is totalLength minus the short, the name, the int and the byte; e.g.
            // totalLength 40 and nameLength 10 give 40-2-10-4-1 = 23 bytes.
            val md5 = buffer.readByteArray(
                    (totalLength - 2 /*ShortSize*/ - nameLength - 4 /*IntSize*/ - 1 /*ByteSize*/).toLong()
            )
            // Everything left in the stream becomes signData.
            val signData = buffer.readByteArray()
            buffer.close()
            if (dirConfig.isCurrentVersion(configName, md5Length.toInt())) {
                inputStream.close()
                return null
            }
            // E.g. local version 5 and incoming 4 with the local file present keeps version 5 and
            // only refreshes the trace.
            val oldMD5 = dirConfig.localVersion(configName)
            val name = dirConfig.filePath(configName, oldMD5, type.toInt())
            if (oldMD5 >= md5Length && File(name).exists()) { //没有跟新
                newTrace(configName).apply {
                    setConfigType(type)
                    setVersion(oldMD5)
                    setFilePath(name)
                }
                inputStream.close()
                return null
            }
            // Data that fails verification is dropped with a null result.
            val flag = SignatureVerifier.instance.verify(signData, md5, publicKey)
            if (!flag) {
                inputStream.close()
                return null
            }
            val configFileName = dirConfig.filePath(
                    configName,
                    md5Length.toInt(),
                    suffix = "temp_config"
            )
            // signData, the trailing bytes, is what gets written to the staging file.
            val buffer1 = ByteStringUtils.bufferSink(ByteStringUtils.fileSink(File(configFileName)))
            try {
                buffer1.write(signData)
                buffer1.flush()
            } finally {
                buffer1.close()
            }

            return newTrace(configName).apply {
                setConfigType(type)
                setVersion(md5Length.toInt())
                setFilePath(configFileName)
                // The store records the new version here, so later runs compare incoming versions
                // against it.
                store().recordVersion(configCode(), md5Length.toInt())
            }.also { inputStream.close() }
        } catch (e: Exception) {
            // Any Exception gives null and thus a failed TaskResult; other Throwables are rethrown
            // after closing.
            inputStream.close()
            return null
        } catch (e: Throwable) {
            inputStream.close()
            throw e
        }
    }

    /**
     * 配置文件读取
     */
    @Throws(IOException::class)
    fun runLogic(): TaskResult = logic.process()
    override fun execute(): TaskResult {
        val data = readConfig(inputStream)
        // A null entry covers every skip and failure case alike, so callers cannot tell them
        // apart.
        return if (data == null) {
            TaskResult(false, "", null)
        } else {
            // Config version is 0 and content null; the payload is reachable only through the
            // staged file path.
            TaskResult(
                    true,
                    data.filePath(),
                    ConfigData(
                            data.configCode(),
                            data.configType(),
                            data.version(),
                            0,
                            null
                    )
            )
        }
    }
}
