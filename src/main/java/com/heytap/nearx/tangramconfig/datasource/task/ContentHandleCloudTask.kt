/*
 * Stages a downloaded update item on disk and describes it as a TaskResult. execute writes the
 * item's bytes to a "temp_un_file" path, copies them to a "temp_file" path and removes the first,
 * then pairs that second path with a ConfigData built from the item's code, type, version, config
 * version and content text. runLogic routes the same work through ContentHandleLogic instead of
 * calling execute directly.
 */
package com.heytap.nearx.tangramconfig.datasource.task

import android.util.Log
import com.heytap.nearx.tangramconfig.bean.ByteStringUtils
import com.heytap.nearx.tangramconfig.bean.ConfigData
import com.heytap.nearx.tangramconfig.bean.UpdateConfigItem
import com.heytap.nearx.tangramconfig.datasource.DirConfig
import com.heytap.nearx.tangramconfig.stat.TaskStat
import com.heytap.nearx.tangramconfig.util.FileUtils
import fb.CloudTask
import okio.ByteString
import java.io.File

internal class ContentHandleCloudTask(
    private val dirConfig: DirConfig,
    stat: TaskStat?,
    private val configItem: UpdateConfigItem,
    publicKey: String
) : CloudTask<UpdateConfigItem, TaskResult> {
    /**
     * Created on the first runLogic call and reused afterwards; it wraps this task.
     */
    private val logic by lazy { ContentHandleLogic(this) }

    fun runLogic(): TaskResult = logic.process()

    override fun execute(): TaskResult {
        // Code and version are unwrapped inside writeToFile, so a missing one throws there; a
        // missing type or config version only throws below, after the file has already been
        // written.
        val (flag, filePath) = writeToFile(configItem.content)

        val configData = ConfigData(
                configItem.config_code!!,
                configItem.type!!,
                configItem.version!!,
                configItem.config_version!!,
                configItem.content?.toString() ?: ""
        )
        return TaskResult(flag, filePath, configData)
    }

    fun writeToFile(content: ByteString): Pair<Boolean, String> {
        val configFileName = dirConfig.filePath(
                configItem.config_code!!,
                configItem.version!!,
                suffix = "temp_un_file"
        )
        val configFileName1 = dirConfig.filePath(
                configItem.config_code!!,
                configItem.version!!,
                suffix = "temp_file"
        )
        Log.e("CloudConfig", "writeToFile configFileName : $configFileName1")
        Log.e("CloudConfig", "writeToFile content : $content")
        Log.e(
                "CloudConfig",
                "writeToFile content.toByteArray() : ${content.toByteArray()}"
        )

        val configFile = File(configFileName)
        val buffer =
            ByteStringUtils.bufferSink(ByteStringUtils.fileSink(configFile))
        // use closes the sink, which flushes it, before the copy reads the file.
        buffer.use { it.write(content) }

        FileUtils.copyFile(configFile, configFileName1)
        if (configFile.exists()) configFile.delete()
        val file = File(configFileName1)
        if (file.exists()) {
            Log.e("CloudConfig", "checkAndCopyFile ${file.exists()}")
        }
        // Success is reported whenever no exception escapes; the existence check above only logs.
        return Pair(true, configFileName1)
    }
}
