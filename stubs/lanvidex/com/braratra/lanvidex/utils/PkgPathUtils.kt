// Stand-in for the offline-resource library's folders (com.braratra.lanvidex.utils, not served):
// unzipped packages live in <files>/lanvidex/<pkgId>, downloads in <cache>/lanvidex/<appId>/<pkgId>.
package com.braratra.lanvidex.utils

import android.content.Context
import android.os.StatFs
import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream

object PkgPathUtils {
    @JvmStatic
    fun getRootPath(): String = File(AppContextHolder.getContext().filesDir, "lanvidex").path + File.separator

    @JvmStatic
    fun getPkgRootPath(): String = getRootPath()

    @JvmStatic
    fun fileExists(path: String): Boolean = File(path).exists()

    @JvmStatic
    fun getDownloadDir(appId: String, pkgId: Int): File =
        File(AppContextHolder.getContext().cacheDir, "lanvidex" + File.separator + appId + File.separator + pkgId)

    @JvmStatic
    fun getResFile(appId: String, pkgId: Int, version: Int): File = File(getDownloadDir(appId, pkgId), "$version.zip")

    @JvmStatic
    fun hasEnoughSpace(context: Context, size: Long): Boolean =
        StatFs(context.filesDir.path).availableBytes > size

    /** Unzips [zipPath] into [destDir]; entries that would land outside it are refused. */
    @JvmStatic
    @Throws(IOException::class)
    fun unzip(zipPath: String, destDir: String): Boolean {
        val dest = File(destDir).canonicalFile
        dest.mkdirs()
        ZipInputStream(File(zipPath).inputStream()).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                val target = File(dest, entry.name).canonicalFile
                if (!target.path.startsWith(dest.path + File.separator)) throw IOException("bad entry ${entry.name}")
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    target.parentFile?.mkdirs()
                    target.outputStream().use { zip.copyTo(it) }
                }
            }
        }
        return true
    }
}
