// Stand-in for the offline-resource library's file helpers (com.braratra.lanvidex.utils, not served).
package com.braratra.lanvidex.utils

import java.io.File
import java.security.MessageDigest

object FileUtils {
    /** Deletes a file or a whole folder; true when nothing is left at [path]. */
    @JvmStatic
    fun deleteFile(path: String?): Boolean = path != null && deleteFile(File(path))

    @JvmStatic
    fun deleteFile(file: File?): Boolean = file == null || !file.exists() || file.deleteRecursively()

    @JvmStatic
    fun deleteDir(path: String?): Boolean = deleteFile(path)

    /** Empties a folder, keeping the folder itself. */
    @JvmStatic
    fun clearDir(dir: File?) {
        dir?.listFiles()?.forEach { it.deleteRecursively() }
    }

    @JvmStatic
    fun moveFile(from: File, to: File): Boolean {
        to.parentFile?.mkdirs()
        if (from.renameTo(to)) return true
        return runCatching { from.copyTo(to, overwrite = true); from.delete(); true }.getOrDefault(false)
    }

    /** Lower-case hex MD5 of the file, or null when it can't be read. */
    @JvmStatic
    fun getFileMd5(file: File): String? = runCatching {
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        digest.digest().joinToString("") { "%02x".format(it) }
    }.getOrNull()

    @JvmStatic
    fun readFile(path: String): String? = runCatching { File(path).readText() }.getOrNull()
}
