/*
 * Moves a staged config file into its final path and checks whether it is readable, returning that
 * path as a string. The final path comes from the config's code and version with a fixed type
 * argument of 2. decompress2 unpacks the staging file when the config carries no inline content,
 * copies it byte for byte otherwise, then deletes it; verifyFile only reports statistics steps. As
 * in the database task, the started flag lets a repeated call reuse an existing target until
 * verifyFile clears it.
 */
package com.heytap.nearx.tangramconfig.datasource.task

import com.heytap.nearx.tangramconfig.bean.ByteStringUtils
import com.heytap.nearx.tangramconfig.datasource.DirConfig
import com.heytap.nearx.tangramconfig.stat.TaskStat
import fb.CloudTask
import java.io.File
import java.sql.SQLException
import java.util.concurrent.atomic.AtomicBoolean

internal class FileHandleCloudTask(
    private val dirConfig: DirConfig,
    private val data: TaskResult,
    private val stat: TaskStat?
) : CloudTask<TaskResult, String> {
    private var started = AtomicBoolean(false)

    private val configItem by lazy { data.configData()!! }
    private val logic by lazy { FileHandleLogic(this) }
    private fun buildFilePath() = dirConfig.filePath(
        configItem.configCode(),
        configItem.version(),
        2
    )

    /**
     * 解压
     * */
    private fun decompress2(data: TaskResult): File {
        val filePath = buildFilePath()
        val file = File(filePath)
        // When the incoming result failed, nothing is written, but the target path is still
        // returned.
        if (data.isSuccess()) {
            stat?.onStep(2)
            val isFirst = started.compareAndSet(false, true)
            // A call that finds the flag already set and the target present discards the staging
            // file and returns the target as is.
            if (!isFirst && file.exists()) {
                File(data.path()).let { temp ->
                    if (temp.exists()) temp.delete()
                }
                return file
            }
            try {
                val decode = configItem.content()
                // Null or empty inline content means the staging file is unpacked through the
                // decompressing source; otherwise it is copied unchanged.
                if (decode.isNullOrEmpty()) {
                    val writeSource =
                        ByteStringUtils.bufferSink(
                            ByteStringUtils.fileSink(file)
                        )
                    val readSource =
                        ByteStringUtils.decompressSource(
                            ByteStringUtils.fileSource(File(data.path()!!))
                        )
                    try {
                        writeSource.writeAll(readSource)
                        writeSource.flush()
                    } finally {
                        // The nested finally closes the read side even if closing the write side
                        // throws.
                        try { writeSource.close() } finally { readSource.close() }
                    }
                } else {
                    val writeSource =
                        ByteStringUtils.bufferSink(
                            ByteStringUtils.fileSink(file)
                        )
                    val readSource =
                        ByteStringUtils.fileSource(File(data.path()!!))
                    try {
                        writeSource.writeAll(readSource)
                        writeSource.flush()
                    } finally {
                        try { writeSource.close() } finally { readSource.close() }
                    }
                }
                // Reached only when the chosen copy branch completed.
                File(data.path()).let { temp ->
                    temp.delete()
                }
            } catch (e: Exception) {
                // Errors are only reported; the caller still receives the target path, which may
                // be missing or partial.
                stat?.onError(e)
            }
        }
        return file
    }

    /**
     * 文件解压完成，开始进行校验
     * */
    private fun verifyFile(file: File) {
        if (file.exists()) {
            stat?.onStep(3)
            try {
                file.setWritable(true)
                // Cleared before the readability check, so a later call writes the target again.
                started.set(false)
                if (file.canRead()) {
                    //校验通过，则上报统计
                    stat?.onStep(4, buildFilePath())
                    //校验通过
                }
            } catch (e: SQLException) {
                stat?.onError(e)
            }
        }
    }

    fun runLogic(): String = logic.process()
    /**
     * The absolute path is returned whether or not the file was written or passed the check.
     */
    override fun execute(): String {
        val it = decompress2(data)
        verifyFile(it)
        return it.absolutePath
    }

}
