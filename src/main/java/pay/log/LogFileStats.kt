/*
 * Builds a JSON object that maps the name of each regular file in the app's HLog directory, under
 * the external cache, to a readable size, plus a "total" entry. Subdirectories are skipped. If the
 * directory is missing, the JSON holds only a total of 0.00 B.
 */
package pay.log

import android.content.Context
import com.google.gson.Gson
import java.io.File

object LogFileStats {
    /**
     * Picks the largest binary unit the size reaches. For example, 1536 bytes is at least 1024, so
     * it becomes 1.50 KB. String.format uses the default locale for the decimal separator.
     */
    private fun formatSize(size: Long): String {
        return when {
            size >= 1024L * 1024 * 1024 -> String.format("%.2f GB", size / (1024.0 * 1024 * 1024))
            size >= 1024L * 1024 -> String.format("%.2f MB", size / (1024.0 * 1024))
            size >= 1024 -> String.format("%.2f KB", size / 1024.0)
            else -> String.format("%.2f B", size.toDouble())
        }
    }

    fun collectLogSizes(context: Context): String {
        val fileLog = mutableMapOf<String, String>()

        val logDir = File(context.externalCacheDir?.absolutePath + File.separator + "HeyTap" + File.separator + "HLog_file")
        var totalSize = 0L

        if (logDir.exists()) {
            for (file in logDir.listFiles()!!) {
                if (file.isFile) {
                    totalSize += file.length()
                    fileLog[file.name] = formatSize(file.length())
                }
            }
            fileLog["total"] = formatSize(totalSize)
        } else {
            fileLog["total"] = formatSize(0L)
        }
        return Gson().toJson(fileLog)
    }
}
