/*
 * Keeps images as files in a DyPayImageLoader folder under the app cache directory, each file
 * named by c_2.a of its key. A read first trims the folder to its five most recently modified
 * files. It then decodes the file into a Drawable with ImageDecoder, but only on Android P and
 * later. A file that throws while being read or decoded is deleted.
 */
package imageloader

import android.graphics.ImageDecoder
import android.graphics.drawable.Drawable
import android.os.Build
import com.ss.android.dypay.base.d_2
import com.ss.android.dypay.utils.c_2
import java.io.File
import java.util.Collections

internal class DiskImageCache {

    /**
     * Starts as the same path as defaultCachePath but can be reassigned; trimCache and the loaders
     * read it at each call.
     */
    var cachePath: String? = "${resolveCacheRoot()}/DyPayImageLoader"

    fun loadDrawable(key: String): Drawable? {
        // ImageDecoder exists only from API 28, so older devices always get null without touching
        // the disk.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            trimCache()
            var fileName: String? = null
            try {
                fileName = c_2.a(key)
                val file = File(cachePath, fileName)
                if (file.exists()) {
                    return ImageDecoder.decodeDrawable(ImageDecoder.createSource(file))
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                // Removing the file stops later reads from failing on the same broken entry.
                if (fileName != null) {
                    val fileRemoveFirst = File("$cachePath/$fileName")
                    if (fileRemoveFirst.isFile && fileRemoveFirst.exists()) {
                        fileRemoveFirst.delete()
                    }
                }
            }
        }
        return null
    }

    fun trimCache() {
        if (cachePath.isNullOrEmpty()) return
        try {
            val dir = File(cachePath!!)
            // A missing folder, or a path that is not a folder, leaves nothing to trim.
            if (!dir.isDirectory || !dir.exists()) return
            var files = dir.listFiles()?.toMutableList()

            files?.apply {
                if (this.size > 0) {
                    // Sorting by last-modified time puts the oldest files first, so the deletions
                    // below remove the oldest.
                    Collections.sort(this) { first, second -> first.lastModified().compareTo(second.lastModified()) }
                }
            }

            // keep at most five cached files
            files?.apply {
                if (this.size > 5) {
                    // With eight files, indices 0 to 2 are deleted, the three oldest.
                    for (i in 0 until (this.size - 5)) {
                        this[i].delete()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Computed once when the companion object loads; StreamToFileCallback writes here rather
         * than to an instance's cachePath.
         */
        val defaultCachePath = "${resolveCacheRoot()}/DyPayImageLoader"

        private fun resolveCacheRoot(): String? {
            // Null when d_2.a or any step of this chain is null.
            return d_2.a?.get()?.applicationContext?.cacheDir?.absolutePath
        }
    }
}
