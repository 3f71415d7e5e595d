/*
 * Unpacks a staged config file into its final location and checks that SQLite can open it. execute
 * decompresses the staging file named by the incoming TaskResult into the path built from the
 * config's code, version and type, and deletes the staging file afterwards. It then opens the
 * result read-only and returns the verdict with the final path. The started flag links the two
 * steps: it is set when decompression begins and cleared only after a database opens, so a repeat
 * call that finds it set and the target present reuses that file.
 */
package com.heytap.nearx.tangramconfig.datasource.task

import android.database.sqlite.SQLiteDatabase
import com.heytap.nearx.tangramconfig.bean.ByteStringUtils
import com.heytap.nearx.tangramconfig.datasource.DirConfig
import com.heytap.nearx.tangramconfig.stat.TaskStat
import fb.CloudTask
import java.io.File
import android.database.SQLException
import java.util.concurrent.atomic.AtomicBoolean

internal class DatabaseHandleCloudTask(
    private val dirConfig: DirConfig,
    private val data: TaskResult,
    private val stat: TaskStat?
) : CloudTask<TaskResult, Pair<Boolean, String>> {
    private var started = AtomicBoolean(false)

    /**
     * Throws on first access if the incoming result carries no ConfigData.
     */
    private val configItem by lazy { data.configData()!! }
    private val logic by lazy { DatabaseHandleLogic(this) }
    private fun buildFilePath() = dirConfig.filePath(
        configItem.configCode(),
        configItem.version(),
        configItem.configType()
    )

    private fun decompress(data: TaskResult): File? {
        if (data.isSuccess()) {
            stat?.onStep(2)
            // True only for the call that flips the flag from false to true; a second call made
            // before verifyDatabase clears it gets false.
            val isFirst = started.compareAndSet(false, true)
            val filePath = buildFilePath()
            val file = File(filePath)
            // Reuse path: the staging file is discarded and the existing target is returned
            // without decompressing.
            if (!isFirst && file.exists()) {
                File(data.path()).let { temp ->
                    if (temp.exists()) temp.delete()
                }
                return file
            }
            // A new code or version may need its directory created first.
            file.parentFile?.let {
                if (!it.exists()) {
                    it.mkdirs()
                }
            }
            try {
                val writeSource =
                    ByteStringUtils.bufferSink(
                        ByteStringUtils.fileSink(file)
                    )
                try {
                    val readSource =
                        ByteStringUtils.decompressSource(
                            ByteStringUtils.fileSource(File(data.path()!!))
                        )
                    // The nested finally blocks close the read side, then the write side, even
                    // when copying throws.
                    try {
                        writeSource.writeAll(readSource)
                        writeSource.flush()
                    } finally {
                        readSource.close()
                    }
                } finally {
                    writeSource.close()
                }
                // The staging file is deleted only after a complete write.
                File(data.path()).let {
                    it.delete()
                }
                return file
            } catch (e: Exception) {
                // Any failure, including a missing staging path, yields null, so execute reports
                // false.
                stat?.onError(e)
            }
        }
        return null
    }

    /**
     * 文件解压完成，开始进行校验
     * */
    private fun verifyDatabase(file: File): Boolean {
        if (file.exists()) {
            stat?.onStep(3)
            try {
                file.setWritable(true)
                val database = SQLiteDatabase.openDatabase(
                    file.absolutePath, null, SQLiteDatabase.OPEN_READONLY
                )
                // Cleared only once openDatabase returns; if it throws, the flag stays set from
                // decompress.
                started.set(false)
                if (database.isOpen) {
                    database.close()
                    //校验通过，则上报统计
                    stat?.onStep(4, buildFilePath())
                    //校验通过
                    return true
                }
            } catch (e: SQLException) {
                // Exception types other than SQLException are not caught here and leave execute.
                stat?.onError(e)
            }
        }
        return false
    }


    fun runLogic(): Pair<Boolean, String> = logic.process()
    override fun execute(): Pair<Boolean, String> {
        val filePath = decompress(data)
        val flag = if (filePath != null) verifyDatabase(filePath) else false
        // The final path is returned even when the flag is false.
        val path = buildFilePath()
        return Pair(
            first = flag,
            second = path
        )

    }

}
