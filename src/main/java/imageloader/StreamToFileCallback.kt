/*
 * Streams a download response into a file in the default image cache folder and passes the file
 * path to the callback. A missing stream, a failed download or a write error passes an empty
 * string instead. Data is copied through a 2 KB buffer, and the input stream is closed before the
 * method returns or rethrows.
 */
package imageloader

import com.ss.android.dypay.utils.c_2
import imagedownload.DownloadCallback
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

internal class StreamToFileCallback(private val callback: Function1<String, Unit>?,private val key: String) : DownloadCallback {
    override fun onResponse(inputStream: InputStream?) {
        if (inputStream == null) {
            callback?.invoke("")
            return
        }
        val buffer = ByteArray(2 * 1024)
        // If the first read fails, the stream is closed and the exception is rethrown, so the
        // callback is not invoked.
        var length = try {
            inputStream.read(buffer, 0, buffer.size)
        } catch (e: Exception) {
            inputStream.close()
            throw e
        }
        var fos: FileOutputStream? = null
        try {
            val fileName = c_2.a(key)
            // The target is the shared defaultCachePath, not a DiskImageCache instance's
            // cachePath.
            val file = File(DiskImageCache.defaultCachePath, fileName)
            if (file.parentFile != null && !file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            fos = FileOutputStream(file)
            // A read result of -1 marks end of stream; an empty stream gives an empty file whose
            // path is still returned.
            while (length != -1) {
                fos.write(buffer, 0, length)
                length = inputStream.read(buffer, 0, buffer.size)
            }
            callback?.invoke(file.path)
        } catch (e: Exception) {
            // On a write error the callback receives an empty string.
            e.printStackTrace()
            callback?.invoke("")
        } finally {
            fos?.close()
        }
        inputStream.close()
        
    }

    override fun onFailure() {
        callback?.invoke("")
    }
}
